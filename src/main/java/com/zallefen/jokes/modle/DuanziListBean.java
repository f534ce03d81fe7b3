/*
 * A reply for a page of items. Each Msg has an id, type, author, vote counts and is_ flags, all as
 * strings, a Content with text and images, and at most one shen_comment.
 */
package com.zallefen.jokes.modle;

import java.util.ArrayList;

public class DuanziListBean extends BaseBean {
    public ArrayList<Msg> data;

    public static class Msg {
        public String id;
        public String type;
        public String username;
        public String avatar_url;
        public String like_number;
        public String tread_number;
        public String is_like;
        public String is_tread;
        public String is_favor;
        public Content content;
        public CommentBean.Msg shen_comment;
    }

    public static class Content {
        public String text;
        public ArrayList<Image> images;
    }

    public static class Image {
        public String image;
        public String thumb;
    }
}
