package com.privivel.holders;

/**
 * One favourite change confirmed by the server: the book's id, and flag true for added, false for
 * removed.
 */
public class ViewHolders {

    private boolean flag;
    private int productId;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
