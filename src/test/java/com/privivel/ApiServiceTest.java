/*
 * Exercises the favourite, paging and sign-in calls against the stub server with blocking execute
 * calls, reading each reply body directly. The favourite test changes server state by adding and
 * then removing the same book for the same user. After each step it checks both the user's
 * favourites list and a category list.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privivel.models.BookResponse;
import com.privivel.models.RegisterMobileResponse;
import com.privivel.networks.ApiClient;
import com.privivel.networks.ApiService;
import com.privivel.utils.Constants;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** ApiService and ApiClient against the stub server, with Retrofit's synchronous calls. */
public class ApiServiceTest extends AppTestBase {

    private ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    /** is_fav of the book in the list the server gives at path, or -1 when the list lacks it. */
    private int isFav(String path, int bookId) throws Exception {
        // The list endpoints are read through getBookDetails with a full url, because they all
        // reply as BookResponse. A null body would throw here instead of returning -1.
        for (BookResponse.Book book : api().getBookDetails(Constants.WebServicePath + path).execute().body().getBookList()) {
            if (book.getBookId() == bookId) {
                return book.getIsFav();
            }
        }
        return -1;
    }

    @Test
    public void favouriteAddAndRemoveShowInTheUsersLists() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("fb_book_id", "20");
        params.put("fb_user_id", "1");

        assertTrue(api().addToFavourite(params).execute().body().isStatus());
        // After adding, book 20 appears in user 1's favourites with is_fav 1 and is flagged the
        // same in category 3's list.
        assertEquals(1, isFav("my_favorite_books/1/1", 20));
        assertEquals(1, isFav("books_by_categories/3/0/1", 20));

        assertTrue(api().removeFromFavourite(params).execute().body().isStatus());
        // After removing, the book is gone from the favourites, giving -1, but it stays in the
        // category with is_fav 0. Together the two checks tell absence apart from a cleared flag.
        assertEquals(-1, isFav("my_favorite_books/1/1", 20));
        assertEquals(0, isFav("books_by_categories/3/0/1", 20));
    }

    @Test
    public void secondPageOfACategoryHoldsItsEleventhBook() throws Exception {
        BookResponse page = api().getBookDetails(Constants.WebServicePath + "books_by_categories/1/1/1").execute().body();
        assertTrue(page.isStatus());
        // Page 1 of category 1 holds exactly books 11 and 12, in that order.
        assertEquals(List.of(11, 12), page.getBookList().stream().map(BookResponse.Book::getBookId).collect(Collectors.toList()));
        // The image base is the server url with /api/ replaced by /files/images/, so it follows
        // whatever address the stub server was given.
        assertEquals(Constants.WebServicePath.replace("/api/", "/files/images/"), page.getBookImageUrl());
    }

    @Test
    public void knownMobileWithWrongPasswordIsRefused() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "9000000001");
        params.put("password", "not-secret");
        RegisterMobileResponse reply = api().registerMobile(params).execute().body();
        assertFalse(reply.isStatus());
        // The refusal comes back as a body with a false status and a message, so execute still
        // yields a body to read.
        assertEquals("Wrong password", reply.getMessage());
    }
}
