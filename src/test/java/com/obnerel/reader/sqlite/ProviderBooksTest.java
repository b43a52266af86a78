/*
 * Round-trips one Book through ProviderBooks: a second insert with the same id returns false, the
 * stored fields come back from queryBook, and after deleteBook the query yields a Book whose id is
 * 0.
 */
package com.obnerel.reader.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.bean.Book;

import org.junit.Test;

public class ProviderBooksTest extends AppTestBase {
	@Test
	public void storesReadsAndRefusesADuplicateBook() {
		ProviderBooks books = new ProviderBooks(app);
		Book book = new Book();
		book.id = 7;
		book.name = "青云灯录";
		book.author = "林晚舟";
		book.chapterID = 102;
		assertTrue(books.insertBookToDB(book));
		assertFalse(books.insertBookToDB(book));
		Book read = books.queryBook(7);
		assertEquals("青云灯录", read.name);
		assertEquals(102, read.chapterID);
		assertEquals(1, books.queryBookList().size());
		books.deleteBook("7");
		// A missing book comes back as an object with id 0, not null.
		assertEquals(0, books.queryBook(7).id);
	}
}
