/*
 * Turns server response beans (HomePageBean modules and their items) into flat lists of BaseItem
 * view models that a list can render row by row. mapHomePage walks the modules in order, copies
 * the page's login flag onto each one, and sends each module through mapModule, which picks a
 * create* builder from the module's type and showType. Most builders emit a leading spacer, a
 * title and one container item, and return an empty list when the data is too short for the
 * layout. mapSearchItemList sends search results through createSearchItems, keyed by each item's
 * dataType. Book rows share pickTag, formatWordCount and one link rule: "/reader" when the
 * module's targetType is "reader", otherwise "/bookdetail", with a bookId query parameter.
 */
package com.lanrera.zxbook.book.list;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.SearchModuleInfo;
import com.lanrera.zxbook.base.stat.StatPageInfo;
import com.lanrera.zxbook.book.bookstore.filter.ConditionQueryItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.ad.GainReadTimeItem;
import com.lanrera.zxbook.book.list.banner.Banner;
import com.lanrera.zxbook.book.list.banner.BannerItem;
import com.lanrera.zxbook.book.list.banner.BannerTimer;
import com.lanrera.zxbook.book.list.banner.BannerTimerItem;
import com.lanrera.zxbook.book.list.card.Card;
import com.lanrera.zxbook.book.list.card.CardItem;
import com.lanrera.zxbook.book.list.card.CardList;
import com.lanrera.zxbook.book.list.card.CardTab;
import com.lanrera.zxbook.book.list.grid.Grid;
import com.lanrera.zxbook.book.list.grid.GridItem;
import com.lanrera.zxbook.book.list.image.ImageNameDesc;
import com.lanrera.zxbook.book.list.row.FourBookOneRow;
import com.lanrera.zxbook.book.list.row.ImageName;
import com.lanrera.zxbook.book.list.row.ImageNameReadCount;
import com.lanrera.zxbook.book.list.row.OneBookDownload;
import com.lanrera.zxbook.book.list.row.OneBookPopularityList;
import com.lanrera.zxbook.book.list.row.OneBookTryRead;
import com.lanrera.zxbook.book.list.row.OneRowHorizontalScroll;
import com.lanrera.zxbook.book.list.row.ThreeRowHorizontalScroll;
import com.lanrera.zxbook.book.list.row.ThreeRowHorizontalScrollItem;
import com.lanrera.zxbook.book.list.row.TwoRowHorizontalScroll;
import com.lanrera.zxbook.book.list.row.TwoRowHorizontalScrollItem;
import com.lanrera.zxbook.book.list.space.Space;
import com.lanrera.zxbook.book.list.title.Title;
import com.lanrera.zxbook.book.list.title.TitleTimer;
import com.lanrera.zxbook.book.search.items.SearchResultAuthor;
import com.lanrera.zxbook.book.search.items.SearchResultBook;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;
import com.lanrera.zxbook.book.search.items.SearchResultExactBook;
import com.lanrera.zxbook.book.search.items.SearchResultFourBookOneRow;
import com.lanrera.zxbook.book.search.items.SearchResultFreeList;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthor;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorExact;
import com.lanrera.zxbook.book.search.items.SearchSuggestBook;
import com.lanrera.zxbook.book.search.items.SearchSuggestWord;
import com.lanrera.zxbook.book.search.items.SearchTitle;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BaseItemMapper {
    private static final String TAG = "BaseItemMapper";

    /**
     * Emits one download-style row per item, each followed by a zx_distance_8 spacer, so n items
     * give 2n entries. Every row shares one ModuleInfo with id 0, position 0 and an empty type,
     * and the item index i records each row's place.
     */
    public static List<BaseItem> mapItemList(List<HomePageBean.ModuleBean.ItemsBean> items, String name, StatPageInfo pageInfo) {
        List<BaseItem> baseItems = new ArrayList<>();
        ModuleInfo moduleInfo = new ModuleInfo(pageInfo, 0, name, 0, "");

        for (int i = 0, n = items.size(); i < n; i++) {
            // Passing a null module bean makes fillDownloadItem choose the "/bookdetail" link. The
            // null type and the status -1 are stored on the row unchanged.
            baseItems.add(createDownloadItem(null, items.get(i), null, i, -1, moduleInfo));
            Space space = new Space();
            // Every full-row spacer in this class uses width -1 and takes its height from a
            // dimension resource.
            space.width = -1;
            space.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
            baseItems.add(space);
        }
        return baseItems;
    }

    /**
     * Builds a stat page that carries the keyword and search id, plus a bare ModuleBean that holds
     * only the keyword. createBooklistItems reads that keyword as its subtitle. Because the bean's
     * targetType stays null, book links go to "/bookdetail". Items whose dataType is not handled
     * produce nothing, not even a spacer.
     */
    public static List<BaseItem> mapSearchItemList(List<HomePageBean.ModuleBean.ItemsBean> items, String pageName, String keyword, String moduleName, int searchId) {
        List<BaseItem> baseItems = new ArrayList<>();
        StatPageInfo pageInfo = new StatPageInfo(pageName);
        pageInfo.setKeyword(keyword);
        pageInfo.setSearchId(searchId);
        SearchModuleInfo moduleInfo = new SearchModuleInfo(pageInfo, 0, moduleName, 0, null);
        HomePageBean.ModuleBean moduleBean = new HomePageBean.ModuleBean();
        moduleBean.keyword = keyword;
        List<String> resultIds = new ArrayList<>();
        for (int i = 0, n = items.size(); i < n; i++) {
            HomePageBean.ModuleBean.ItemsBean item = items.get(i);
            // The result id is collected before dispatch, so an item later dropped for an unknown
            // dataType still adds its id to the list.
            if (item.resultId != null) {
                resultIds.add(item.resultId);
            }
            // The index is the position in the input, not in the output. For dataTypes "word",
            // "xyz", "word" the two built rows get indexes 0 and 2.
            Collection<BaseItem> subItems = createSearchItems(moduleBean, item, i, -1, moduleInfo);
            if (subItems == null) {
                continue;
            }
            baseItems.addAll(subItems);
            Space space = new Space();
            space.width = -1;
            space.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
            baseItems.add(space);
        }
        // The ids are attached after the loop, to the same moduleInfo object every builder
        // received. When no item carries a resultId, the ids stay unset.
        if (!resultIds.isEmpty()) {
            moduleInfo.setResultIds(resultIds.toArray(new String[0]));
        }
        return baseItems;
    }


    /**
     * Wraps the page name in a fresh StatPageInfo and delegates to mapHomePage.
     */
    @Deprecated
    public static List<BaseItem> mapHomePageByName(HomePageBean homePageBean, String homePageName) {
        return mapHomePage(homePageBean, new StatPageInfo(homePageName));
    }

    /**
     * Returns an empty list when modules is null or empty. Otherwise it concatenates each module's
     * rows in module order. A module that maps to nothing adds no rows, but it still keeps its
     * position i in later ModuleInfo objects. The elapsed time is logged in milliseconds.
     */
    public static List<BaseItem> mapHomePage(HomePageBean homePageBean, StatPageInfo pageInfo) {
        long start = System.nanoTime();
        List<BaseItem> baseItems = new ArrayList<>();
        List<HomePageBean.ModuleBean> moduleBeans = homePageBean.modules;
        if (moduleBeans == null || moduleBeans.isEmpty()) {
            return baseItems;
        }

        for (int i = 0, n = moduleBeans.size(); i < n; i++) {
            HomePageBean.ModuleBean moduleBean = moduleBeans.get(i);
            // This must run before mapModule, because createGainReadTime reads isLogin from the
            // module bean and not from the page.
            moduleBean.isLogin = homePageBean.isLogin;
            baseItems.addAll(mapModule(moduleBean, new ModuleInfo(pageInfo, moduleBean.id, moduleBean.title, i, moduleBean.type)));
        }

        // Dividing nanoseconds by 1e6f gives float milliseconds; for example, 2,500,000 ns logs as
        // 2.5.
        Logger.i(TAG, "map: time: " + (System.nanoTime() - start) / 1e6f);
        return baseItems;
    }


    /**
     * Dispatches on type and then on showType. A switch on a null String throws
     * NullPointerException, so a null type always fails, and a null showType fails for banner and
     * list types. A banner whose showType is neither "row" nor "banner_row" becomes a
     * gain-read-time item. An unknown type, or a list type with an unhandled showType, is logged
     * and yields an empty list.
     */
    private static List<BaseItem> mapModule(HomePageBean.ModuleBean moduleBean, ModuleInfo moduleId) {
        String type = moduleBean.type;
        String showType = moduleBean.showType;

        switch (type) {
            case "entry":
                return createEntry(moduleBean, moduleId);

            case "banner":
                switch (showType) {
                    case "row":
                        return createBanner(moduleBean, moduleId);
                    case "banner_row":
                        return createBannerRow(moduleBean, moduleId);
                    default:
                        return createGainReadTime(moduleBean, moduleId);
                }
            case "free":
                // For "free", showType is never read.
                return createGainReadTime(moduleBean, moduleId);
            case "task_free":
            case "free_chapters":
            case "booklist":
            case "ranklist":
            case "subsidy_free":
            case "limited_discount":
            case "limited_free":
            case "forever_free":
                // These eight list types share the same set of layouts, chosen only by showType.
                switch (showType) {
                    case "column":
                        return createColumn(moduleBean, moduleId);
                    case "row":
                        return createRow(moduleBean, moduleId);
                    case "img_row":
                        return createImageRow(moduleBean, moduleId);
                    case "one_plus_four":
                        return createOnePlusFour(moduleBean, moduleId);
                    case "two_row":
                        return createTwoRow(moduleBean, moduleId);
                    case "row_slide":
                        return createRowSlide(moduleBean, moduleId);
                    case "rank_list":
                        return createRankList(moduleBean, moduleId);
                    case "countdown":
                        return createCountdown(moduleBean, moduleId);
                    default:
                        break;
                }
                // Leaves the outer switch and falls through to the error log and the empty result.
                break;
            default:
                break;
        }
        Logger.e(TAG, "unknown module type: " + type);
        return new ArrayList<>();
    }

    /**
     * Always returns exactly one item and no spacer. If the award info saved today exists,
     * usedCount is the module's total minus the saved remaining count: total 5 with 3 saved gives
     * 2 used. In any other case, both the count and the end time are zero.
     */
    private static List<BaseItem> createGainReadTime(HomePageBean.ModuleBean moduleBean, ModuleInfo moduleId) {
        List<BaseItem> baseItems = new ArrayList<>();
        GainReadTimeItem item = new GainReadTimeItem();
        item.totalCount = moduleBean.canReceiveTimes;
        item.isLogin = moduleBean.isLogin;
        AdAwardBean adSavedBean = AdAwardManager.getInstance().loadSavedAwardInfo();
        if (adSavedBean != null && adSavedBean.isSaveToday()) {
            // The result is not clamped, so a saved count above the module total yields a negative
            // usedCount.
            item.usedCount = item.totalCount - adSavedBean.canReceiveTimes;
            item.endTime = adSavedBean.getEndTime();
        } else {
            item.endTime = 0;
            item.usedCount = 0;
        }
        baseItems.add(item);
        return baseItems;
    }

    /**
     * Builds a single BannerTimer with one timer item per book. There is no spacer and no title.
     */
    private static List<BaseItem> createCountdown(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if(moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createCountdown: items is empty");
            return baseItems;
        }

        BannerTimer bannerTimer = new BannerTimer();
        bannerTimer.moduleInfo = module;
        for (int i = 0; i < moduleBean.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = moduleBean.items.get(i);
            BannerTimerItem bannerTimerItem = new BannerTimerItem();
            bannerTimerItem.imageUrl = item.coverUrl;
            bannerTimerItem.name = item.name;
            // The custom description takes priority. An empty or null customDesc falls back to
            // shortDesc, the same rule the other book builders use.
            bannerTimerItem.desc = TextUtils.isEmpty(item.customDesc) ? item.shortDesc : item.customDesc;
            //使用module级别的endTime
            bannerTimerItem.endTime = moduleBean.endTime;
            // Each timer item gets its own copy of the same fixed two-colour array.
            bannerTimerItem.colors = new int[]{0xFFB9A088, 0xFFCDBCA7};
            bannerTimerItem.itemInfo = new ItemInfo(module, item.bookId, item.name, i);
            bannerTimerItem.linkUrl = Router.buildUri("reader".equals(moduleBean.targetType) ? "/reader" : "/bookdetail")
                    .appendQueryParameter("bookId", String.valueOf(item.bookId)).build().toString();
            bannerTimer.bookList.add(bannerTimerItem);
        }
        baseItems.add(bannerTimer);
        return baseItems;
    }

    /**
     * Each item is a tab with its own books list. Every tab shows the same number of books: the
     * smallest tab size, capped at 8. Tabs of 10, 6 and 9 books give 6 each; tabs of 12 and 11
     * give 8. A tab whose books list is null makes minBookCount throw.
     */
    private static List<BaseItem> createRankList(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createRankList: items is empty");
            return baseItems;
        }

        Space space = new Space();
        space.width = -1;
        space.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space);

        baseItems.add(createTitle(moduleBean, module));
        CardList cardList = new CardList();
        cardList.moduleInfo = module;

        // An empty items list was rejected above, so minBookCount sees at least one tab and
        // returns a real size, not -1.
        int bookSize = minBookCount(moduleBean.items);
        if (bookSize < 2) {
            Log.w(TAG, "createCard: books size is " + bookSize);
            // The spacer and title were already added, so they are cleared to make the whole
            // module vanish when any tab has fewer than 2 books.
            baseItems.clear();
            return baseItems;
        } else if (bookSize > 8) {
            bookSize = 8;
        }
        for (int tabIndex = 0; tabIndex < moduleBean.items.size(); tabIndex++) {
            HomePageBean.ModuleBean.ItemsBean tab = moduleBean.items.get(tabIndex);
            Card card = new Card();
            card.name = tab.title;
            card.customDesc = tab.customDesc;
            // A tab's ItemInfo uses book id 0 and the tab's position.
            card.itemInfo = new ItemInfo(module, 0, tab.title, tabIndex);
            for (int i = 0; i < bookSize; i++) {
                HomePageBean.ModuleBean.ItemsBean item = tab.books.get(i);
                CardItem cardItem = new CardItem();
                // The book index restarts at 0 in each tab.
                cardItem.itemInfo = new ItemInfo(module, item.bookId, item.name, i);
                cardItem.name = item.name;
                cardItem.author = item.author;
                cardItem.imageUrl = item.coverUrl;
                cardItem.linkUrl = Router.buildUri("reader".equals(moduleBean.targetType) ? "/reader" : "/bookdetail")
                        .appendQueryParameter("bookId", String.valueOf(item.bookId)).build().toString();
                // Only the row at index 4 hides its divider. With 8 books, rows 5 to 7 still show
                // one; with 4 or fewer, no row hides it.
                cardItem.hideDivider = i == 4;
                card.cardItemList.add(cardItem);
            }
            // cardTabList and cardList are filled in step, so tab k always labels card k.
            cardList.cardTabList.add(new CardTab(card.name));
            cardList.cardList.add(card);
        }
        baseItems.add(cardList);
        return baseItems;
    }

    /**
     * Returns the size of the shortest books list, or -1 for an empty list. The first tab seeds
     * the minimum, so sizes of 3, 7 and 5 give 3.
     */
    private static int minBookCount(List<HomePageBean.ModuleBean.ItemsBean> items) {
        int min = -1;
        for (HomePageBean.ModuleBean.ItemsBean tab :
                items) {
            int size = tab.books.size();
            if (min == -1) {
                min = size;
            } else {
                min = Math.min(min, size);
            }
        }
        return min;
    }


    /**
     * Uses the countdown title only when endTime is positive and the countdown is not hidden. Both
     * variants append the module title to linkUrl as a "title" query parameter and keep any
     * parameters already on it.
     */
    private static BaseItem createTitle(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        //有结束时间且未隐藏倒计时,用带倒计时的标题
        if (moduleBean.endTime > 0 && !moduleBean.countDownNotShow) {
            TitleTimer timer = new TitleTimer();
            timer.name = moduleBean.title;
            timer.url = Uri.parse(moduleBean.linkUrl).buildUpon()
                    .appendQueryParameter("title", moduleBean.title)
                    .build().toString();
            timer.endTime = moduleBean.endTime;
            timer.moduleInfo = module;
            return timer;
        }
        Title title = new Title();
        title.name = moduleBean.title;
        title.url = Uri.parse(moduleBean.linkUrl).buildUpon().appendQueryParameter("title", moduleBean.title).build().toString();
        title.moduleInfo = module;
        return title;
    }

    /**
     * Needs at least 8 items. The first half fills the top row and the second half fills the
     * bottom row, and column k pairs item k with item half+k. With 9 items, half is 4, columns
     * pair 0/4 through 3/7, and item 8 is dropped. Stat indexes match source positions.
     */
    private static List<BaseItem> createRowSlide(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createRowSlide: items is empty");
            return baseItems;
        }
        int bookSize = moduleBean.items.size();
        int halfBookSize = bookSize / 2;
        if (bookSize < 8) {
            Log.w(TAG, "createRowSlide: items size is " + bookSize);
            return baseItems;
        }

        Space space = new Space();
        space.width = -1;
        space.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space);

        baseItems.add(createTitle(moduleBean, module));
        TwoRowHorizontalScroll twoRowHorizontalScroll = new TwoRowHorizontalScroll();
        twoRowHorizontalScroll.moduleInfo = module;
        for (int i = 0; i < halfBookSize; i++) {
            TwoRowHorizontalScrollItem item = new TwoRowHorizontalScrollItem();
            item.moduleInfo = module;
            item.topBook = createImageName(moduleBean, moduleBean.items.get(i), i, module);
            item.bottomBook = createImageName(moduleBean, moduleBean.items.get(halfBookSize + i), halfBookSize + i, module);
            twoRowHorizontalScroll.bookList.add(item);
        }
        baseItems.add(twoRowHorizontalScroll);
        return baseItems;
    }

    /**
     * Uses only the first item, and its imgUrl, title, text and linkUrl are taken directly, not
     * built through Router. The module yields a spacer and one ImageNameDesc row, with no title.
     */
    private static List<BaseItem> createBannerRow(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createBannerRow: items is empty");
            return baseItems;
        }
        HomePageBean.ModuleBean.ItemsBean item = moduleBean.items.get(0);

        Space space = new Space();
        space.width = -1;
        space.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space);

        ImageNameDesc row = new ImageNameDesc();
        row.imageUrl = item.imgUrl;
        row.name = item.title;
        row.desc = item.text;
        row.itemInfo = new ItemInfo(module, 0, item.title, 0);
        row.linkUrl = item.linkUrl;
        baseItems.add(row);
        return baseItems;
    }

    /**
     * Builds a three-row horizontal scroller from at least 6 items. Each row takes size/3 items,
     * and column k stacks items k, third+k and 2*third+k. With 7 items, third is 2, the columns
     * are (0,2,4) and (1,3,5), and item 6 is dropped.
     */
    private static List<BaseItem> createTwoRow(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createTwoRow: items is empty");
            return baseItems;
        }
        int bookSize = moduleBean.items.size();
        int rowBookSize = bookSize / 3;
        if (bookSize < 6) {
            Log.w(TAG, "createTwoRow: items size is " + bookSize);
            return baseItems;
        }

        Space space = new Space();
        space.width = -1;
        space.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space);

        baseItems.add(createTitle(moduleBean, module));
        ThreeRowHorizontalScroll threeRowHorizontalScroll = new ThreeRowHorizontalScroll();
        threeRowHorizontalScroll.moduleInfo = module;
        for (int i = 0; i < rowBookSize; i++) {
            ThreeRowHorizontalScrollItem item = new ThreeRowHorizontalScrollItem();
            item.moduleInfo = module;
            item.topBook = createPopularityItem(moduleBean, moduleBean.items.get(i), i, module);
            item.middleBook = createPopularityItem(moduleBean, moduleBean.items.get(rowBookSize + i), rowBookSize + i, module);
            item.bottomBook = createPopularityItem(moduleBean, moduleBean.items.get(2 * rowBookSize + i), 2 * rowBookSize + i, module);
            threeRowHorizontalScroll.bookList.add(item);
        }
        baseItems.add(threeRowHorizontalScroll);
        return baseItems;
    }

    /**
     * The mark uses mark and falls back to bookMark, never to ranking; the ranking goes into
     * popularityList instead. The link follows the module's targetType.
     */
    private static OneBookPopularityList createPopularityItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, ModuleInfo module) {
        OneBookPopularityList popularityItem = new OneBookPopularityList();
        popularityItem.imageUrl = item.coverUrl;
        if (!TextUtils.isEmpty(item.mark)) {
            popularityItem.mark = item.mark;
        } else {
            popularityItem.mark = item.bookMark;
        }
        popularityItem.name = item.name;
        popularityItem.desc = TextUtils.isEmpty(item.customDesc) ? item.shortDesc : item.customDesc;
        popularityItem.author = item.author;
        popularityItem.category = item.category;
        popularityItem.readCount = item.readingCount;
        popularityItem.popularityList = item.ranking;
        popularityItem.itemInfo = new ItemInfo(module, item.bookId, item.name, index);
        popularityItem.linkUrl = Router.buildUri("reader".equals(moduleBean.targetType) ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(item.bookId)).build().toString();
        return popularityItem;
    }

    /**
     * Puts every item into one horizontal scroller with no minimum count. The output is spacer,
     * title, scroller, spacer.
     */
    private static List<BaseItem> createImageRow(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createImageRow: items is empty");
            return baseItems;
        }

        Space space1 = new Space();
        space1.width = -1;
        space1.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space1);

        baseItems.add(createTitle(moduleBean, module));
        OneRowHorizontalScroll horizontalScrollBook = new OneRowHorizontalScroll();
        horizontalScrollBook.moduleInfo = module;
        for (int j = 0; j < moduleBean.items.size(); j++) {
            HomePageBean.ModuleBean.ItemsBean item = moduleBean.items.get(j);
            horizontalScrollBook.bookList.add(createImageReadCount(moduleBean, item, j, module));
        }
        baseItems.add(horizontalScrollBook);

        Space space2 = new Space();
        space2.width = -1;
        space2.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space2);
        return baseItems;
    }

    /**
     * The tag comes from pickTag, and the link follows the module's targetType.
     */
    private static ImageNameReadCount createImageReadCount(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, ModuleInfo module) {
        ImageNameReadCount imageName = new ImageNameReadCount();
        imageName.imageUrl = item.coverUrl;
        imageName.tag = pickTag(item);
        imageName.name = item.name;
        imageName.readCount = item.readingCount;
        imageName.itemInfo = new ItemInfo(module, item.bookId, item.name, index);
        imageName.linkUrl = Router.buildUri("reader".equals(moduleBean.targetType) ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(item.bookId)).build().toString();
        return imageName;
    }

    /**
     * Needs at least 5 items. Item 0 becomes the featured try-read row and items 1 to 4 form one
     * four-book row. Items past index 4 are ignored.
     */
    private static List<BaseItem> createOnePlusFour(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createOnePlusFour: items is empty");
            return baseItems;
        }
        int bookSize = moduleBean.items.size();
        if (bookSize < 5) {
            Log.w(TAG, "createOnePlusFour: items size is " + bookSize);
            return baseItems;
        }

        Space space1 = new Space();
        space1.width = -1;
        space1.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space1);

        baseItems.add(createTitle(moduleBean, module));
        HomePageBean.ModuleBean.ItemsBean firstItem = moduleBean.items.get(0);
        OneBookTryRead oneBookTryRead = new OneBookTryRead();
        oneBookTryRead.imageUrl = firstItem.coverUrl;
        // The featured tag falls back from mark to ranking only; bookMark goes into the separate
        // mark field.
        if (!TextUtils.isEmpty(firstItem.mark)) {
            oneBookTryRead.tag = firstItem.mark;
        } else {
            oneBookTryRead.tag = firstItem.ranking;
        }
        oneBookTryRead.name = firstItem.name;
        oneBookTryRead.author = firstItem.author;
        oneBookTryRead.desc = TextUtils.isEmpty(firstItem.customDesc) ? firstItem.shortDesc : firstItem.customDesc;
        oneBookTryRead.category = firstItem.category;
        oneBookTryRead.wordCount = formatWordCount(firstItem.wordCount);
        oneBookTryRead.mark = firstItem.bookMark;
        oneBookTryRead.readCount = firstItem.readingCount;
        oneBookTryRead.id = firstItem.bookId;
        // The button maps "download" to 0 and "read" to 2; any other value, including null, gives
        // -1.
        int type = -1;
        if ("download".equals(moduleBean.btn)) {
            type = 0;
        } else if ("read".equals(moduleBean.btn)) {
            type = 2;
        }
        // Only the download case reads a stored status, keyed by name plus book id: name "A" with
        // id 12 reads key "A12", defaulting to 0. The stored value is used as is.
        oneBookTryRead.status = type != 0 ? type : SharedPrefsUtil.getInt(firstItem.name + firstItem.bookId, 0);
        oneBookTryRead.itemInfo = new ItemInfo(module, firstItem.bookId, firstItem.name, 0);
        // readUrl always opens the reader, whereas linkUrl depends on targetType.
        oneBookTryRead.readUrl = Router.buildUri("/reader")
                .appendQueryParameter("bookId", String.valueOf(firstItem.bookId)).build().toString();
        oneBookTryRead.linkUrl = Router.buildUri("reader".equals(moduleBean.targetType) ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(firstItem.bookId)).build().toString();
        baseItems.add(oneBookTryRead);

        FourBookOneRow row = new FourBookOneRow();
        row.moduleInfo = module;
        // Starting at 1 keeps each stat index equal to the item's position in the source list.
        for (int i = 1; i < 5; i++) {
            HomePageBean.ModuleBean.ItemsBean item = moduleBean.items.get(i);
            row.bookList.add(createImageName(moduleBean, item, i, module));
        }
        baseItems.add(row);

        Space space2 = new Space();
        space2.width = -1;
        space2.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space2);


        return baseItems;
    }

    /**
     * Needs at least 4 items. Items 0 to 3 form the first row, followed by a
     * zx_module_two_row_books_space spacer. A second row of items 4 to 7 and a closing
     * zx_distance_8 spacer are added only when there are 8 or more. With 6 items the module shows
     * one row; items past index 7 are never shown.
     */
    private static List<BaseItem> createRow(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createRow: items is empty");
            return baseItems;
        }

        int j = moduleBean.items.size();
        if (j < 4) {
            Log.w(TAG, "createRow: items size is " + j);
            return baseItems;
        }

        Space space1 = new Space();
        space1.width = -1;
        space1.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space1);

        baseItems.add(createTitle(moduleBean, module));
        FourBookOneRow fourBookOneRow1 = new FourBookOneRow();
        fourBookOneRow1.moduleInfo = module;
        for (int i = 0; i < 4; i++) {
            fourBookOneRow1.bookList.add(createImageName(moduleBean, moduleBean.items.get(i), i, module));
        }
        baseItems.add(fourBookOneRow1);

        Space space2 = new Space();
        space2.width = -1;
        space2.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_module_two_row_books_space);
        baseItems.add(space2);
        // With 4 to 7 items, the module ends on the spacer between rows.
        if (j < 8) {
            return baseItems;
        }

        FourBookOneRow fourBookOneRow2 = new FourBookOneRow();
        fourBookOneRow2.moduleInfo = module;
        for (int i = 4; i < 8; i++) {
            fourBookOneRow2.bookList.add(createImageName(moduleBean, moduleBean.items.get(i), i, module));
        }
        baseItems.add(fourBookOneRow2);

        Space space3 = new Space();
        space3.width = -1;
        space3.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space3);

        return baseItems;
    }

    /**
     * Passes the link choice from targetType and a null itemType on to buildImageName.
     */
    private static ImageName createImageName(
            HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, ModuleInfo module) {
        return buildImageName("reader".equals(moduleBean.targetType), item, index, module, null);
    }

    /**
     * Builds a cover-name cell. A null module leaves itemInfo unset. Otherwise the cell gets a
     * SearchItemInfo carrying the item's resultId and the "detail" and "one_row_four_col" track
     * labels, even for home page rows.
     */
    private static ImageName buildImageName(boolean isReader,
                                            HomePageBean.ModuleBean.ItemsBean item, int index, ModuleInfo module, String itemType) {
        ImageName imageName = new ImageName();
        imageName.name = item.name;
        imageName.author = item.author;
        imageName.imageUrl = item.coverUrl;
        imageName.tag = pickTag(item);
        if (module != null) {
            SearchItemInfo searchItemInfo = new SearchItemInfo(module, item.bookId, item.name, index, itemType);
            searchItemInfo.setSearchTrackInfo(item.resultId, "detail", "one_row_four_col");
            imageName.itemInfo = searchItemInfo;
        }
        imageName.linkUrl = Router.buildUri(isReader ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(item.bookId)).build().toString();
        return imageName;
    }

    /**
     * The tag priority is mark, then ranking, then bookMark. TextUtils.isEmpty treats null and ""
     * alike, and bookMark is returned even when it is itself empty.
     */
    private static String pickTag(HomePageBean.ModuleBean.ItemsBean item) {
        if (!TextUtils.isEmpty(item.mark)) {
            return item.mark;
        } else {
            if (!TextUtils.isEmpty(item.ranking)) {
                return item.ranking;
            } else {
                return item.bookMark;
            }
        }
    }

    /**
     * Emits spacer and title, then one download row per item, each followed by a spacer. With btn
     * "read", every row gets status 2. With "download", each row reads its own stored status. With
     * anything else, every row gets -1. The module's type string is stored on each row.
     */
    private static List<BaseItem> createColumn(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createColumn: items is empty");
            return baseItems;
        }

        Space space1 = new Space();
        space1.width = -1;
        space1.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        baseItems.add(space1);

        baseItems.add(createTitle(moduleBean, module));

        int type = -1;
        if ("read".equals(moduleBean.btn)) {
            type = 2;
        } else if ("download".equals(moduleBean.btn)) {
            type = 0;
        }

        for (int i = 0; i < moduleBean.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = moduleBean.items.get(i);
            int status = type;
            // A stored STATUS_READ is shown as STATUS_DOWNLOAD_FINISH here. All other stored
            // values, and the default 0, pass through.
            if (type == 0) {
                status = SharedPrefsUtil.getInt(item.name + item.bookId, 0);
                if (status == OneBookDownload.STATUS_READ) {
                    status = OneBookDownload.STATUS_DOWNLOAD_FINISH;
                }
            }
            BaseItem baseItem = createDownloadItem(moduleBean, item, moduleBean.type, i, status, module);
            baseItems.add(baseItem);

            Space space2 = new Space();
            space2.width = -1;
            space2.height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
            baseItems.add(space2);
        }
        return baseItems;
    }

    /**
     * Convenience overload with no search template info.
     */
    private static <T extends OneBookDownload> T fillDownloadItem(T baseItem, HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, String type, int index, int status, ModuleInfo module) {
        return fillDownloadItem(baseItem, moduleBean, item, type, index, status, module, null);
    }

    /**
     * Fills the fields every download-style row shares and returns the same instance, typed as its
     * subclass. Progress always starts at 0. itemInfo is always a SearchItemInfo carrying the
     * item's resultId and the optional template. A null module bean always links to "/bookdetail",
     * and readUrl always opens the reader.
     */
    private static <T extends OneBookDownload> T fillDownloadItem(T baseItem, HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, String type, int index, int status, ModuleInfo module, SearchItemInfo itemInfo) {
        baseItem.id = item.bookId;
        baseItem.imageUrl = item.coverUrl;
        baseItem.tag = pickTag(item);
        baseItem.name = item.name;
        baseItem.desc = TextUtils.isEmpty(item.customDesc) ? item.shortDesc : item.customDesc;
        baseItem.author = item.author;
        baseItem.wordCount = formatWordCount(item.wordCount);
        baseItem.type = type;
        baseItem.status = status;
        baseItem.downloadProgress = 0;
        SearchItemInfo searchItemInfo = new SearchItemInfo(module, item.bookId, item.name, index);
        searchItemInfo.setSearchTrackInfo(item.resultId, itemInfo);
        baseItem.itemInfo = searchItemInfo;
        baseItem.linkUrl = Router.buildUri(moduleBean != null && "reader".equals(moduleBean.targetType) ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(item.bookId)).build().toString();

        baseItem.readUrl = Router.buildUri("/reader").appendQueryParameter("bookId", String.valueOf(item.bookId)).build()
                .toString();
        return baseItem;
    }

    /**
     * Plain download row, with no search template.
     */
    private static OneBookDownload createDownloadItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, String type, int index, int status, ModuleInfo module) {
        return fillDownloadItem(new OneBookDownload(), moduleBean, item, type, index, status, module);
    }

    /**
     * Picks a builder by dataType. A null dataType throws NullPointerException, because a String
     * switch rejects null. Single results are wrapped with Collections.singleton, which is
     * immutable; the booklist case gives two items or null. Unknown types return null, which
     * mapSearchItemList skips.
     */
    private static Collection<BaseItem> createSearchItems(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module) {
        switch (item.dataType) {
            case "exact_word_category":
                return Collections.singleton(createCategoryItem(moduleBean, item, index, status, module, item.dataType));
            case "exact_word_book":
                return Collections.singleton(createExactBookItem(moduleBean, item, index, status, module, item.dataType));
            case "word":
                return Collections.singleton(createBookItem(moduleBean, item, index, status, module, item.dataType));
            case "exact_word_author":
                return Collections.singleton(createAuthorItem(moduleBean, item, index, status, module, item.dataType));
            case "exact_word_bookList":
                return createBooklistItems(moduleBean, item, index, status, module, item.dataType);
            case "exact_word_freeList":
                return Collections.singleton(createFreeListItem(moduleBean, item, index, status, module, item.dataType));
            case "suggest":
                return Collections.singleton(createWordSuggestItem(moduleBean, item, index, status, module, item.dataType));
            case "exact_suggest_book":
                return Collections.singleton(createExactBookSuggestItem(moduleBean, item, index, status, module, item.dataType));
            case "exact_suggest_author":
                return Collections.singleton(createAuthorSuggestExactItem(moduleBean, item, index, status, module, item.dataType));
            case "suggest_author":
                return Collections.singleton(createAuthorSuggestItem(moduleBean, item, index, status, module, item.dataType));
            default:
                return null;
        }
    }

    /**
     * Returns null unless the booklist has at least 4 books. Otherwise it returns a fixed-size
     * list holding a title followed by one row with all the books, not only four. Both use a
     * SearchModuleInfo derived from the module, with template set to the dataType and id set to
     * the booklist id.
     */
    private static Collection<BaseItem> createBooklistItems(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        List<HomePageBean.ModuleBean.ItemsBean> books = item.books;
        if (books == null || books.size() < 4) {
            return null;
        }
        SearchModuleInfo searchModuleInfo = new SearchModuleInfo(module);
        searchModuleInfo.template = dataType;
        searchModuleInfo.id = item.booklistId;
        SearchResultFourBookOneRow book = new SearchResultFourBookOneRow();
        for (int i = 0; i < books.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean bookItem = books.get(i);
            // Every book gets index 0 and itemType "book", and always links to "/bookdetail"
            // whatever the targetType.
            ImageName imageName = buildImageName(false, bookItem, 0, searchModuleInfo, "book");
            book.bookList.add(imageName);
        }
        SearchTitle searchTitle = new SearchTitle();
        searchTitle.name = item.title;
        searchTitle.mBooklistId = item.booklistId;
        // The subtitle is the search keyword carried on the synthetic module bean that
        // mapSearchItemList builds.
        searchTitle.mSubTitle = moduleBean.keyword;
        SearchItemInfo searchItemInfo = new SearchItemInfo(searchModuleInfo, item.booklistId, item.keyword, index, "title");
        searchItemInfo.setSearchTrackInfo(null, "booklist", "one_row_four_col");
        searchTitle.setItemInfo(searchItemInfo);
        BaseItem[] data = {searchTitle, book};
        return Arrays.asList(data);
    }

    private static BaseItem createFreeListItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        // The id and name for statistics are read from the built item, after its constructor has
        // processed the raw bean.
        SearchResultFreeList itemBean = new SearchResultFreeList(item);
        SearchItemInfo searchItemInfo = new SearchItemInfo(module, itemBean.taskFreelistId, itemBean.name, index, dataType);
        searchItemInfo.setSearchTrackInfo(item.resultId, "booklist", "free_list");
        itemBean.setItemInfo(searchItemInfo);
        return itemBean;
    }

    /**
     * Suggestion items record book id 0 and the built item's title, without a resultId.
     */
    private static BaseItem createAuthorSuggestExactItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchSuggestAuthorExact authorExact = new SearchSuggestAuthorExact(item);
        authorExact.setItemInfo(new ItemInfo(module, 0, authorExact.mTitle, index, dataType));
        return authorExact;
    }

    /**
     * Same stat pattern as the exact author suggestion, using the built item's title.
     */
    private static BaseItem createAuthorSuggestItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchSuggestAuthor author = new SearchSuggestAuthor(item);
        author.setItemInfo(new ItemInfo(module, 0, author.mTitle, index, dataType));
        return author;
    }

    /**
     * Same stat pattern as the author suggestions, for a word suggestion.
     */
    private static BaseItem createWordSuggestItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchSuggestWord word = new SearchSuggestWord(item);
        word.setItemInfo(new ItemInfo(module, 0, word.mTitle, index, dataType));
        return word;
    }

    /**
     * Uses an empty type string and no template info; the result id still comes from the item.
     */
    private static BaseItem createExactBookSuggestItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchSuggestBook book = new SearchSuggestBook();
        return fillDownloadItem(book, moduleBean, item, "", index, status, module);
    }

    /**
     * Tags the row with the "book_exact" template and the "detail" action for search tracking.
     */
    private static BaseItem createExactBookItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchResultExactBook book = new SearchResultExactBook();
        SearchItemInfo templateInfo = SearchItemInfo.template("book_exact", "detail");
        return fillDownloadItem(book, moduleBean, item, "", index, status, module, templateInfo);
    }

    /**
     * Same as the exact book row but with the "book_normal" template.
     */
    private static BaseItem createBookItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchResultBook book = new SearchResultBook();
        SearchItemInfo templateInfo = SearchItemInfo.template("book_normal", "detail");
        return fillDownloadItem(book, moduleBean, item, "", index, status, module, templateInfo);
    }

    /**
     * The stat name is the author read back from the built item; the book id is 0.
     */
    private static BaseItem createAuthorItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchResultAuthor authorItem = new SearchResultAuthor(item);
        SearchItemInfo searchItemInfo = new SearchItemInfo(module, 0, authorItem.author, index, dataType);
        searchItemInfo.setSearchTrackInfo(item.resultId, "author", "author");
        authorItem.setItemInfo(searchItemInfo);
        return authorItem;
    }

    /**
     * Each nested book becomes a download row that shares the category's index and status. When
     * the built item has no books list, the category is still returned with no book rows.
     */
    private static BaseItem createCategoryItem(HomePageBean.ModuleBean moduleBean, HomePageBean.ModuleBean.ItemsBean item, int index, int status, ModuleInfo module, String dataType) {
        SearchResultCategory itemBean = new SearchResultCategory(item);
        List<HomePageBean.ModuleBean.ItemsBean> books = itemBean.books;
        if (books != null) {
            for (HomePageBean.ModuleBean.ItemsBean book : books) {
                itemBean.mBooks.add(fillDownloadItem(new OneBookDownload(), moduleBean, book, "", index, status, module));
            }
        }
        SearchItemInfo searchItemInfo = new SearchItemInfo(module, itemBean.id, itemBean.name, index, dataType);
        searchItemInfo.setSearchTrackInfo(item.resultId, "booklist", "category_list");
        itemBean.setItemInfo(searchItemInfo);
        return itemBean;
    }

    /**
     * One Banner holding one entry per item, with no spacer or title. Each entry's image and link
     * come straight from the item.
     */
    private static List<BaseItem> createBanner(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createBanner: items is empty");
            return baseItems;
        }

        Banner banner = new Banner();
        banner.moduleInfo = module;
        for (int i = 0; i < moduleBean.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = moduleBean.items.get(i);
            banner.bannerItems.add(createBannerItem(item, i, module));
        }
        baseItems.add(banner);
        return baseItems;
    }

    /**
     * The banner's stat name is the item title, with book id 0.
     */
    private static BannerItem createBannerItem(HomePageBean.ModuleBean.ItemsBean item, int index, ModuleInfo module) {
        BannerItem bannerItem = new BannerItem();
        bannerItem.imageUrl = item.imgUrl;
        bannerItem.linkUrl = item.linkUrl;
        bannerItem.itemInfo = new ItemInfo(module, 0, item.title, index);
        return bannerItem;
    }

    /**
     * One Grid holding a cell per item, with no spacer or title.
     */
    private static List<BaseItem> createEntry(HomePageBean.ModuleBean moduleBean, ModuleInfo module) {
        List<BaseItem> baseItems = new ArrayList<>();
        if (moduleBean.items == null || moduleBean.items.isEmpty()) {
            Log.w(TAG, "createEntry: items is empty");
            return baseItems;
        }

        Grid grid = new Grid();
        grid.moduleInfo = module;
        for (int i = 0; i < moduleBean.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = moduleBean.items.get(i);
            grid.gridItems.add(createGridItem(item, i, grid.moduleInfo));
        }
        baseItems.add(grid);
        return baseItems;
    }

    private static GridItem createGridItem(HomePageBean.ModuleBean.ItemsBean item, int index, ModuleInfo module) {
        GridItem gridItem = new GridItem();
        gridItem.name = item.title;
        // The url field holds the item's image address, while linkUrl holds its target.
        gridItem.url = item.imgUrl;
        gridItem.linkUrl = item.linkUrl;
        gridItem.itemInfo = new ItemInfo(module, 0, item.title, index);
        return gridItem;
    }

    /**
     * Public helper for condition-query results. The mark falls back from mark to bookMark,
     * skipping ranking, and the description falls back from customDesc to shortDesc.
     */
    public static ConditionQueryItem createConditionQueryItem(HomePageBean.ModuleBean.ItemsBean item, ItemInfo mItemInfo) {
        String wordCount = formatWordCount(item.wordCount);
        String mark = !TextUtils.isEmpty(item.mark) ? item.mark : item.bookMark;
        String desc = TextUtils.isEmpty(item.customDesc) ? item.shortDesc : item.customDesc;
        ConditionQueryItem conditionQueryItem = new ConditionQueryItem(item.bookId, item.author, item.name, desc,
                item.coverUrl, item.endStatus, wordCount, mark);
        conditionQueryItem.mItemInfo = mItemInfo;
        return conditionQueryItem;
    }

    /**
     * Counts below 10000 are shown whole with the "字" suffix; larger counts are shown in units of
     * ten thousand ("万字") with the remainder truncated. For example, 9999 becomes "9999字", 10000
     * becomes "1万字", and 25999 becomes "2万字".
     */
    private static String formatWordCount(int wordCount) {
        String wordCountString;
        if (wordCount < 10000) {
            wordCountString = wordCount + "字";
        } else {
            wordCountString = wordCount / 10000 + "万字";
        }
        return wordCountString;
    }

    /**
     * Static list shared by every caller for as long as the class is loaded. It grows by one entry
     * for each new id, and nothing shown here removes entries.
     */
    private static List<Long> recordedIds = new ArrayList<>();

    /**
     * Returns true the first time an id is seen and records it; after that, the same id returns
     * false. The long is boxed, and contains compares by equals, so tryAddId(7) gives true and
     * then false. The lookup scans the whole list.
     */
    public static boolean tryAddId(long id) {
        if(recordedIds.contains(id)) {
            return false;
        } else {
            recordedIds.add(id);
            return true;
        }
    }
}
