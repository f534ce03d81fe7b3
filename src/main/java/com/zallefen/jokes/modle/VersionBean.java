/*
 * A reply describing the latest app version: its version string, download URL, force_update flag
 * as text and description.
 */
package com.zallefen.jokes.modle;

public class VersionBean extends BaseBean {
    public Msg data;

    public static class Msg {
        public String version;
        public String down_url;
        public String force_update;
        public String describe;
    }
}
