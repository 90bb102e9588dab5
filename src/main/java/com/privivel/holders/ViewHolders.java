package com.privivel.holders;

/**
 * One favourite change confirmed by the server: the book's id, and added: true for added, false
 * for removed.
 */
public class ViewHolders {

    private boolean added;
    private int bookId;

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
