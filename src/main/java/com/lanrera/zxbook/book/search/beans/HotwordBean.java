/*
 * Turns one entry of a suggestion response into a list item for the search-suggest list. getItem
 * picks the item class from dataType and builds it from keyword, bookId, author and coverUrl plus
 * the user's current search word. It then attaches an ItemInfo built from the module, a position
 * and the same dataType. Entries with a null or unrecognised dataType produce null, so callers
 * have to skip null results.
 */
package com.lanrera.zxbook.book.search.beans;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthor;
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorExact;
import com.lanrera.zxbook.book.search.items.SearchSuggestBook;
import com.lanrera.zxbook.book.search.items.SearchSuggestWord;

public class HotwordBean {
    /**
     * These are the four dataType values getItem recognises; any other value falls through to the
     * default case.
     */
    public static final String TYPE_SUGGEST = "suggest";
    public static final String TYPE_EXACT_SUGGEST_AUTHOR = "exact_suggest_author";
    public static final String TYPE_EXACT_SUGGEST_BOOK = "exact_suggest_book";
    public static final String TYPE_SUGGEST_AUTHOR = "suggest_author";


    public int id;
    public String author;
    public long bookId;
    public String subtitle;
    public String dataType;
    public String keyword;
    public String coverUrl;

    /**
     * searchWord is passed into each item so its title can highlight the typed text, and position
     * is stored only in the ItemInfo. The method returns null both when dataType is null and when
     * it matches no case.
     */
    public BaseItem getItem(String searchWord,ModuleInfo moduleInfo,int position) {
        // A switch on a null String throws NullPointerException, so this check must stay before
        // the switch.
        if (dataType == null) {
            return null;
        }
        BaseItem baseItem = null;
        switch (dataType) {
            case TYPE_SUGGEST:
                SearchSuggestWord suggestWord = new SearchSuggestWord(keyword, searchWord);
                suggestWord.setItemInfo(new ItemInfo(moduleInfo, 0L, suggestWord.mTitle, position,dataType));
                baseItem = suggestWord;
                break;
            case TYPE_EXACT_SUGGEST_BOOK:
                SearchSuggestBook suggestBook = new SearchSuggestBook(keyword, bookId, coverUrl, searchWord);
                // Unlike the other cases, this ItemInfo takes its id and name from the book
                // instead of 0L and mTitle, and it is assigned to the field directly.
                suggestBook.itemInfo = new ItemInfo(moduleInfo, suggestBook.id, suggestBook.name, position,dataType);
                baseItem = suggestBook;
                break;
            case TYPE_EXACT_SUGGEST_AUTHOR:
                SearchSuggestAuthorExact authorExact = new SearchSuggestAuthorExact(bookId, author, searchWord);
                authorExact.setItemInfo(new ItemInfo(moduleInfo, 0L, authorExact.mTitle, position,dataType));
                baseItem = authorExact;
                break;
            // The fuzzy author item takes the same constructor arguments as the exact author item;
            // only the class differs.
            case TYPE_SUGGEST_AUTHOR:
                SearchSuggestAuthor suggestAuthor = new SearchSuggestAuthor(bookId, author, searchWord);
                suggestAuthor.setItemInfo(new ItemInfo(moduleInfo, 0L, suggestAuthor.mTitle, position,dataType));
                baseItem = suggestAuthor;
                break;
            default:
                break;

        }
        return baseItem;
    }
}
