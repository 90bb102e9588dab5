/*
 * Gson model for the home screen reply: status, message, three shared URL strings, one DailyPic
 * object, and four lists that all use the Trending type. DailyPic and Trending both reuse
 * BookResponse.Chapter for their "chapters" arrays, so a change to that class also changes parsing
 * here. Absent keys leave fields null, false or 0, and an absent section list is null, not empty.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeContentResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    /**
     * The same "image_base_url" key as in BookResponse.
     */
    @SerializedName("image_base_url")
    private String bookImageUrl;

    /**
     * Same keys as in BookResponse; held once for the reply rather than per book.
     */
    @SerializedName("chapter_audio_url")
    private String chapterAudioUrl;

    @SerializedName("chapter_image_url")
    private String chapterImageUrl;

    /**
     * A single object, not a list; null when "free_daily_pics" is absent.
     */
    @SerializedName("free_daily_pics")
    private DailyPic dailyPic;

    @SerializedName("trending")
    private List<Trending> trendingList;

    /**
     * The JSON key is "newed"; these four lists share one element type, so every section exposes
     * the same fields.
     */
    @SerializedName("newed")
    private List<Trending> newBookList;

    @SerializedName("editor_choice")
    private List<Trending> editorChoiceList;

    @SerializedName("for_you")
    private List<Trending> forYouList;

    public String getChapterImageUrl() {
        return chapterImageUrl;
    }

    public String getChapterAudioUrl() {
        return chapterAudioUrl;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getBookImageUrl() {
        return bookImageUrl;
    }

    public DailyPic getDailyPic() {
        return dailyPic;
    }

    public List<Trending> getTrendingList() {
        return trendingList;
    }

    public List<Trending> getNewBookList() {
        return newBookList;
    }

    public List<Trending> getEditorChoiceList() {
        return editorChoiceList;
    }

    public List<Trending> getForYouList() {
        return forYouList;
    }

    /**
     * Book fields for the daily pick; unlike Trending it has no cover image and no setters for
     * favourite or highlight.
     */
    public class DailyPic {

        @SerializedName("b_id")
        private int bookId;

        @SerializedName("b_author")
        private String bookAuthor;

        @SerializedName("book_status")
        private String bookStatus;

        @SerializedName("b_sort_description")
        private String bookShortDescription;

        @SerializedName("b_full_description")
        private String bookLongDescription;

        /**
         * Read from "chapters", while BookResponse.Book reads "book_chapters"; both yield
         * BookResponse.Chapter.
         */
        @SerializedName("chapters")
        private List<BookResponse.Chapter> chapterList;

        @SerializedName("b_name")
        private String bookName;

        @SerializedName("b_image")
        private String bookImage;

        @SerializedName("is_fav")
        private int isFav;

        @SerializedName("is_high")
        private int isHighLight;


        public List<BookResponse.Chapter> getChapterList() {
            return chapterList;
        }

        public String getBookStatus() {
            return bookStatus;
        }

        public void setBookStatus(String bookStatus) {
            this.bookStatus = bookStatus;
        }

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public String getBookShortDescription() {
            return bookShortDescription;
        }

        /**
         * Named "full" but returns the "b_full_description" value stored in bookLongDescription.
         */
        public String getBookFullDescription() {
            return bookLongDescription;
        }

        public String getBookImage() {
            return bookImage;
        }

        public int getIsFav() {
            return isFav;
        }

        public int getIsHighLight() {
            return isHighLight;
        }

    }

    /**
     * Entry type for the trending, new, editor's choice and for-you lists.
     */
    public class Trending {

        @SerializedName("b_id")
        private int bookId;

        @SerializedName("book_status")
        private String bookStatus;

        @SerializedName("b_name")
        private String bookName;

        /**
         * Read from "b_author" into authorName; it is the same key that is bookAuthor in the other
         * book types.
         */
        @SerializedName("b_author")
        private String authorName;

        @SerializedName("chapters")
        private List<BookResponse.Chapter> chapterList;

        @SerializedName("b_cover_image")
        private String bookCoverImage;

        @SerializedName("b_full_description")
        private String bookLongDescription;

        @SerializedName("b_sort_description")
        private String bookShortDescription;

        @SerializedName("b_image")
        private String bookImage;

        @SerializedName("is_fav")
        private int isFav;

        @SerializedName("is_high")
        private int isHighLight;

        public List<BookResponse.Chapter> getChapterList() {
            return chapterList;
        }

        public String getAuthorName() {
            return authorName;
        }

        /**
         * This and getBookFullDescription return the same field, so either name gives identical
         * text.
         */
        public String getBookLongDescription() {
            return bookLongDescription;
        }

        public String getBookFullDescription() {
            return bookLongDescription;
        }

        public String getBookCoverImage() {
            return bookCoverImage;
        }

        public String getBookStatus() {
            return bookStatus;
        }

        public void setBookStatus(String bookStatus) {
            this.bookStatus = bookStatus;
        }

        public int getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookShortDescription() {
            return bookShortDescription;
        }

        public String getBookImage() {
            return bookImage;
        }

        public int getIsFav() {
            return isFav;
        }

        public int getIsHighLight() {
            return isHighLight;
        }

        /**
         * Local setters only; they let a list entry reflect a toggle without reparsing.
         */
        public void setIsFav(int isFav) {
            this.isFav = isFav;
        }

        public void setIsHighLight(int isHighLight) {
            this.isHighLight = isHighLight;
        }
    }
}
