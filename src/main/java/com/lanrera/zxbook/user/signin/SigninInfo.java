/*
 * Data holder for the sign-in status response: streak details, a link whose url SigninManager
 * saves as the sign-in url, a value named now, and plans that each have an id and a credit count.
 * SigninManager stores it as JSON and rebuilds it on read, so the field names define the stored
 * format. toString prints each part for logging.
 */
package com.lanrera.zxbook.user.signin;

import java.util.List;

public class SigninInfo {

    @Override
    public String toString() {
        return "SigninInfo{" +
                "info=" + info +
                ", linkInfo=" + linkInfo +
                ", now=" + now +
                ", plan=" + plan +
                '}';
    }

    public Info info;

    public LinkInfo linkInfo;

    public int now;

    public List<Plan> plan;

    public class Info {
        public int days;
        public boolean hasSignToday;
        public int times;

        @Override
        public String toString() {
            return "Info{" +
                    "days=" + days +
                    ", hasSignToday=" + hasSignToday +
                    ", times=" + times +
                    '}';
        }
    }

    public class LinkInfo {
        public String url;
        public String title;
        /**
         * toString leaves this out; SigninManager passes it to saveSignInUrl along with url.
         */
        public boolean enableRefresh;

        @Override
        public String toString() {
            return "LinkInfo{" +
                    "url=" + url +
                    ", title=" + title +
                    '}';
        }
    }

    public class Plan {
        public int id;
        public int credits;

        @Override
        public String toString() {
            return "Plan{" +
                    "id=" + id +
                    ", credits=" + credits +
                    '}';
        }
    }
}
