/*
 * Model for a window list response: a group key, a per-day limit and the candidate windows. Each
 * DialogBean converts itself into the single-window RecommendDialogBean.WindowContentBean shape
 * through toOldBean, and each book is converted the same way. List results can then be used
 * wherever that type is expected.
 */
package com.lanrera.zxbook.view.recommenddialog;

import java.util.ArrayList;
import java.util.List;

public class RecommendDialogListBean {
    public String key;
    public int perDayLimit;
    public List<DialogBean> windows;

    public static class DialogBean{
        public int windowType;
        public String uniqueKey;//唯一标识
        public int limit;
        public String img;
        public String url;
        public String canReceiveCreditsGift;//1-可领取积分奖励 0-不可领取积分奖励
        public int perDayLimit;
        public String tipsStatus; //tips状态 0无tips， 1有tips
        public String ext;
        public int id;
        public List<BookBean> books;

        /**
         * Copies field by field. This class has no title or content, so those stay null in the
         * result, and perDayLimit is not carried over.
         */
        RecommendDialogBean.WindowContentBean toOldBean(){
            RecommendDialogBean.WindowContentBean bean = new RecommendDialogBean.WindowContentBean();
            bean.windowType = windowType;
            bean.uniqueKey = uniqueKey;
            bean.limit = limit;
            bean.img = img;
            bean.url = url;
            bean.canReceiveCreditsGift = canReceiveCreditsGift;
            bean.tipsStatus = tipsStatus;
            bean.ext = ext;
            bean.id = id;
            bean.books = buildBookBeanList();
            return bean;
        }

        private List<RecommendDialogBean.WindowContentBean.BooksBean> buildBookBeanList() {
            List<RecommendDialogBean.WindowContentBean.BooksBean> targets = new ArrayList<>();
            // A null or empty books list gives an empty list, never null, so the converted bean
            // always has a books list.
            if(books != null && books.size() > 0){
                for(BookBean bean : books){
                    targets.add(bean.toOldBean());
                }
            }
            return targets;
        }

        public static class BookBean{
            public int bookId;
            public String name;
            public String coverUrl;
            public boolean selected;

            RecommendDialogBean.WindowContentBean.BooksBean toOldBean(){
                RecommendDialogBean.WindowContentBean.BooksBean  bean = new RecommendDialogBean.WindowContentBean.BooksBean();
                bean.bookId = bookId;
                bean.coverUrl = coverUrl;
                bean.name = name;
                // Unlike the parcel path, this copies selected, so a book marked selected in the
                // response arrives selected.
                bean.selected = selected;
                return bean;
            }
        }
    }
}
