/*
 * A reply for one item's detail: the author, vote and favorite counts kept as strings, the item's
 * text and image fields, and its shen_comment list, whose entries use CommentBean.Msg.
 */
package com.zallefen.jokes.modle;

import java.util.ArrayList;

public class DuanziDetailBean extends BaseBean {
    public Msg data;

    public static class Msg {
        public String username;
        public String avatar_url;
        public String like_number;
        public String tread_number;
        public String favor_number;
        public String type;
        public String text;
        public String content;
        public String image;
        public String thumb;
        public ArrayList<CommentBean.Msg> shen_comment;
    }
}
