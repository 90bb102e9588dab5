/*
 * Gson model for a book listing reply: a status flag, a message, three URL strings held once for
 * the whole reply, and a list of Book entries that each nest their own Chapter list. Gson fills
 * the private fields by reflection through the @SerializedName keys, so renaming a Java field is
 * harmless but changing a key string breaks the mapping. Keys missing from the JSON leave fields
 * at Java defaults: null for objects and lists, false, or 0.
 */
package com.privivel.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookResponse {

    /**
     * Maps the JSON key "image_base_url", though the field and getter say book image; it is held
     * once per reply rather than repeated in each Book.
     */
    @SerializedName("image_base_url")
    private String bookImageUrl;

    @SerializedName("chapter_audio_url")
    private String chapterAudioUrl;

    @SerializedName("chapter_image_url")
    private String chapterImageUrl;

    /**
     * Null, not empty, when the "books" key is absent, so callers iterating it must check first.
     */
    @SerializedName("books")
    private List<Book> bookList;

    /**
     * Request outcome; an absent key also yields false, so a reply missing "status" reads as
     * failure.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Book> getBookList() {
        return bookList;

    }

    public String getBookImageUrl() {
        return bookImageUrl;
    }

    public String getChapterImageUrl() {
        return chapterImageUrl;
    }

    public String getChapterAudioUrl() {
        return chapterAudioUrl;
    }

    /**
     * One book entry; its chapters come from "book_chapters", unlike the "chapters" key that
     * HomeContentResponse reads into the same Chapter type.
     */
    public class Book {

        @SerializedName("b_id")
        private int bookId;

        @SerializedName("b_author")
        private String bookAuthor;

        @SerializedName("book_status")
        private String bookStatus;

        @SerializedName("b_cover_image")
        private String coverImage;

        @SerializedName("b_sort_description")
        private String bookShortDescription;

        @SerializedName("b_full_description")
        private String bookLongDescription;

        @SerializedName("book_chapters")
        private List<Chapter> chapterList;

        @SerializedName("b_name")
        private String bookName;

        @SerializedName("b_image")
        private String bookImage;

        /**
         * Read from "ubh_status" as a number; a non-numeric JSON value makes Gson fail the whole
         * parse, not just this field.
         */
        @SerializedName("ubh_status")
        private int bookProgress;


        /**
         * Favourite and highlight arrive as ints, not booleans; the setters below change only this
         * in-memory object, so an entry can reflect a toggle without a refetch.
         */
        @SerializedName("is_fav")
        private int isFav;

        @SerializedName("is_high")
        private int isHighLight;

        public int getBookProgress() {
            return bookProgress;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public void setIsFav(int isFav) {
            this.isFav = isFav;
        }

        public void setIsHighLight(int isHighLight) {
            this.isHighLight = isHighLight;
        }

        public int getIsFav() {
            return isFav;
        }

        public int getIsHighLight() {
            return isHighLight;
        }

        public String getBookStatus() {
            return bookStatus;
        }

        /**
         * Overwrites only the local copy; nothing here sends it back.
         */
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

        public String getBookLongDescription() {
            return bookLongDescription;
        }

        public String getBookImage() {
            return bookImage;
        }

        public List<Chapter> getChapterList() {
            return chapterList;
        }
    }

    /**
     * Chapter shape shared with HomeContentResponse's DailyPic and Trending entries, so changes
     * here alter parsing there too.
     */
    public class Chapter {

        @SerializedName("bch_id")
        private int chapterId;

        @SerializedName("bch_image")
        private String chapterImage;

        @SerializedName("bch_sort_description")
        private String chapterShortDescription;

        /**
         * The "bch_content" text comes inline in the reply, next to the audio and image fields.
         */
        @SerializedName("bch_content")
        private String chapterContent;

        @SerializedName("bch_audio")
        private String chapterAudio;

        @SerializedName("bch_name")
        private String chapterName;

        public int getChapterId() {
            return chapterId;
        }

        public String getChapterContent() {
            return chapterContent;
        }

        public String getChapterAudio() {
            return chapterAudio;
        }

        public String getChapterImage() {
            return chapterImage;
        }

        public String getChapterShortDescription() {
            return chapterShortDescription;
        }

        public String getChapterName() {
            return chapterName;
        }
    }
}
