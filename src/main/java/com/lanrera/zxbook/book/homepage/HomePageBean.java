/*
 * Describes a home page as sent by the server: its id, title, type, link, ordered modules, rank
 * titles, channels, and sign-in and login flags. Each ModuleBean gives its kind (type), its layout
 * (showType), where tapping a book leads (targetType) and which button it shows (btn), all as the
 * string constants it declares. Its rows are ItemsBean objects, which can nest further ItemsBean
 * through books.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.book.bookstore.rank.RankTitleItem;

import java.util.List;

public class HomePageBean {
    /**
     * Key strings for the page id, page type and show type. Nothing in this class reads them.
     */
    public static final String KEY_PAGE_ID = "pageId";
    public static final String KEY_PAGE_TYPE = "pageType";
    public static final String KEY_SHOW_TYPE = "showType";

    public long id;
    public String title;
    public String type;
    public String linkUrl;
    public List<ModuleBean> modules;
    public List<RankTitleItem> rankTitles;

    public List<ChannelBean> channels;
    public boolean hasSignToday;
    public boolean isLogin;

    /**
     * Corner badge text together with its color string.
     */
    public static class CornerInfo {
        public String text;
        public String color;
    }

    /**
     * A named link with a color, listed in an item's sub.
     */
    public static class SubBean {
        public String name;
        public String linkUrl;
        public String color;
    }

    /**
     * One channel entry. picked marks the chosen channel, and startColor and endColor hold two
     * color strings.
     */
    public static class ChannelBean {
        public String key;
        public String name;
        public String linkUrl;
        public boolean picked;
        public String channelEnum;
        public String startColor;
        public String endColor;
    }

    public static class ModuleBean {
        /**
         * targetType:
         * 1. book_detail 点击跳转到书籍详情页
         * 2. reader 点击书籍直接进入阅读页
         */
        public static final String TARGET_TYPE_BOOK_DETAIL = "book_detail";
        /**
         * The column view holder compares targetType with the literal reader, which equals this
         * value.
         */
        public static final String TARGET_TYPE_READER = "reader";

        /**
         * showType:
         * 1. row 单行，每个元素按占位显示
         * 2. row_slide 滑窗，每个元素按占位显示，左右滑动
         * 3. img_row 图片行，每个元素为单独图片，左右滑动
         * 4. banner_row 标题加图片行，每个元素由标题和图片构成，点击图片进行跳转，右侧显示更多按钮
         * 5. column 每一行展示一个元素
         * 6. two_row 两行展示
         * 7. one_plus_four 一推四
         * 8. rank_list 排行榜
         * 9. countdown 限时抢
         */
        public static final String SHOW_TYPE_ROW = "row";
        public static final String SHOW_TYPE_ROW_SLIDE = "row_slide";
        public static final String SHOW_TYPE_IMG_ROW = "img_row";
        public static final String SHOW_TYPE_BANNER_ROW = "banner_row";
        public static final String SHOW_TYPE_COLUMN = "column";
        public static final String SHOW_TYPE_TWO_ROW = "two_row";
        public static final String SHOW_TYPE_ONE_PLUS_FOUR = "one_plus_four";
        public static final String SHOW_TYPE_RANK_LIST = "rank_list";
        public static final String SHOW_TYPE_COUNTDOWN = "countdown";

        /**
         * Module type
         */
        public static final String TYPE_BANNER = "banner";                              //横向block
        public static final String TYPE_RANKLIST = "ranklist";                          //不限行数的行
        /**
         * The column view holder picks the free mark background only for this type. Every other
         * type gets the discount background.
         */
        public static final String TYPE_LIMITED_FREE = "limited_free";                  //限时免费
        public static final String TYPE_LIMITED_DISCOUNT = "limited_discount";          //限时折扣
        public static final String TYPE_FREE = "free";                                  //免费book_list
        public static final String TYPE_FOREVER_FREE = "forever_free";                  //永久免费
        public static final String TYPE_FREE_CHAPTERS = "free_chapters";                //免番
        public static final String TYPE_ENTRY = "entry";                                //入口
        public static final String TYPE_BOOKLIST = "booklist";                          //要求有booklist
        public static final String TYPE_TASK_FREE = "task_free";
        public static final String TYPE_SUBSIDY_FREE = "subsidy_free";                  //阅读赚

        /**
         * btn: upOrDownButtonType
         */
        public static final String BTN_TYPE_DOWNLOAD = "download";
        public static final String BTN_TYPE_READ = "read";

        public int id;
        public String type;
        public String title;
        public String linkUrl;
        /**
         * Rows of the module, which the code uses in the order received.
         */
        public List<ItemsBean> items;
        public String targetType;
        public String showType;
        public boolean showMore;
        public int showNum;
        public boolean canDownload;
        public String btn;
        public boolean isLogin;
        public long endTime;
        public String customDesc;
        //新人专享
        public String keyword;
        public int canReceiveTimes;
        //限时抢
        public boolean countDownNotShow;

        /**
         * One entry of a module, with fields for books, book lists, rank rows and links together.
         * dataType tells list forms from rank forms, as its note says.
         */
        public static class ItemsBean {
            public long bookId;
            public String name;
            public String author;
            public String readingCount;
            public String imgUrl;
            public String keyword;
            public String customDesc;
            public String mark;
            public String text;
            public String channel;
            public CornerInfo cornerInfo;   //角标信息，显示试用或体验
            public String title;
            public String dataType; //数据类型 bookListForm = "bookListForm";bookRankForm = "bookRankForm"
            public int pid;
            public int id;
            public String parentCategory;
            public String category;
            public String desc;
            public String shortDesc;
            public String ranking;
            public int wordCount;
            public String endStatus;
            public String bookMark;
            public String[] imgs;
            public String linkUrl;
            public List<SubBean> sub;
            /**
             * Same row type nested, so one entry, such as a book list, can hold its own books.
             */
            public List<ItemsBean> books;
            public List<String> tags;
            public String coverUrl;
            public String resultId;
            public int booklistId;
            public int taskFreelistId;
        }
    }
}
