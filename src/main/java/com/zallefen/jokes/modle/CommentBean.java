/*
 * A reply that carries a list of comments, each with an author name, avatar URL and text.
 */
package com.zallefen.jokes.modle;

import java.util.ArrayList;

public class CommentBean extends BaseBean {
    public ArrayList<Msg> data;

    public static class Msg {
        public String username;
        public String content;
        public String avatar_url;
    }
}
