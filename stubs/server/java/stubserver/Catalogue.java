/*
 * Part of the stand-in for the app's servers (see StubServer): the catalogue it answers from,
 * read from the line-based text file stubserver/catalogue.txt on the classpath.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalogue {
	static class Category {
		int id;
		String caption, shortname;
	}

	static class Chapter {
		int id;
		String name, text;
	}

	static class Book {
		int id, sortid, hits;
		String name, author, intro;
		final List<Chapter> chapters = new ArrayList<Chapter>();

		long size() {
			long size = 0;
			for (Chapter c : chapters) {
				size += c.text.length();
			}
			return size;
		}
	}

	static class App {
		String oid, name, pkg, url, describe;
	}

	/** An image served at /img/<name>.png: one colour (rgb) of the given size. */
	static class Image {
		int rgb, width, height;
	}

	final Map<String, String> config = new LinkedHashMap<String, String>();
	int versionCode;
	String versionName, updateUrl, updateInfo;
	final List<Category> categories = new ArrayList<Category>();
	final List<Book> books = new ArrayList<Book>();
	String hotwords = "";
	final List<App> apps = new ArrayList<App>();
	final Map<String, Image> images = new LinkedHashMap<String, Image>();

	static Catalogue load(String resource) throws IOException {
		Catalogue cat = new Catalogue();
		InputStream in = Catalogue.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing resource " + resource);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				cat.add(line.replace("\\n", "\n").split("\\|", -1));
			}
		} finally {
			reader.close();
		}
		return cat;
	}

	private void add(String[] f) {
		String kind = f[0];
		if ("config".equals(kind)) {
			config.put(f[1], f[2]);
		} else if ("version".equals(kind)) {
			versionCode = Integer.parseInt(f[1]);
			versionName = f[2];
			updateUrl = f[3];
			updateInfo = f[4];
		} else if ("category".equals(kind)) {
			Category c = new Category();
			c.id = Integer.parseInt(f[1]);
			c.caption = f[2];
			c.shortname = f[3];
			categories.add(c);
		} else if ("book".equals(kind)) {
			Book b = new Book();
			b.id = Integer.parseInt(f[1]);
			b.sortid = Integer.parseInt(f[2]);
			b.name = f[3];
			b.author = f[4];
			b.hits = Integer.parseInt(f[5]);
			b.intro = f[7];
			books.add(b);
			images.put("book" + b.id, image(f[6], 90, 120));
		} else if ("chapter".equals(kind)) {
			Chapter c = new Chapter();
			c.id = Integer.parseInt(f[2]);
			c.name = f[3];
			c.text = f[4];
			book(Integer.parseInt(f[1])).chapters.add(c);
		} else if ("hotwords".equals(kind)) {
			hotwords = f[1];
		} else if ("app".equals(kind)) {
			App a = new App();
			a.oid = f[1];
			a.name = f[2];
			a.pkg = f[3];
			a.url = f[5];
			a.describe = f[6];
			apps.add(a);
			images.put("app" + a.oid, image(f[4], 48, 48));
		} else if ("image".equals(kind)) {
			images.put(f[1], image(f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
		} else {
			throw new IllegalArgumentException("unknown catalogue record: " + kind);
		}
	}

	private static Image image(String colour, int width, int height) {
		Image i = new Image();
		i.rgb = Integer.parseInt(colour, 16);
		i.width = width;
		i.height = height;
		return i;
	}

	/** The book with this id, or null. */
	Book book(int id) {
		for (Book b : books) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}

	/** The category with this id, or null. */
	Category category(int id) {
		for (Category c : categories) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}
}
