/*
 * Tests the search screen and the search result screen, tapping keywords and rows as a user would
 * and checking the Intent started for DetailsActivity. titles reads article titles straight from
 * an adapter, and tap builds a row through the adapter itself. Because of that, neither helper
 * depends on the rows being laid out.
 */
package com.fenrinor.dianju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.SearchActivity;
import com.fenrinor.dianju.ui.SearchResultActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** SearchActivity and SearchResultActivity. */
public class SearchTest extends AppTest {

	/** The titles of the articles an adapter view lists. */
	static List<String> titles(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		// Header rows, whose items are not ArtModel, add nothing to the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ArtModel)
				out.add(((ArtModel) list.getAdapter().getItem(i)).title);
		return out;
	}

	/** Taps row i (after any header rows), as laid out by the list's own adapter. */
	static void tap(AdapterView<?> list, int i) {
		// For a ListView, i is shifted past the header rows so that it counts data rows; a grid or
		// other AdapterView keeps i as given.
		if (list instanceof ListView)
			i += ((ListView) list).getHeaderViewsCount();
		// A null convertView makes the adapter inflate a fresh row, so the tap works even for rows
		// that are not on screen.
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
	}

	@Test
	public void keywordsSearchAndOpenTheArticle() {
		Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AdapterView<?> grid = a.findViewById(R.id.search_gridview);
		ListView list = a.findViewById(R.id.listview);
		await(() -> grid.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("电动车", "SUV", "降价", "新能源", "试驾", "保养", "团购"), texts(grid));

		// Tapping keyword 1 puts it in the search box and runs the search; once results arrive,
		// the keyword panel is hidden.
		tap(grid, 1);
		assertEquals("SUV", ((EditText) a.findViewById(R.id.search_ed)).getText().toString());
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.key_word_layout).getVisibility());
		assertEquals(Arrays.asList("电动SUV新款上市，续航突破500公里", "本月新车汇总：十款车型扎堆上市", "试驾国产中型SUV：静谧性出色"), titles(list));
		assertTrue(texts(list).contains("试驾国产中型SUV：静谧性出色"));

		// Row 2 is the third result, whose article id is 5.
		tap(list, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("article_id"));

		((EditText) a.findViewById(R.id.search_ed)).setText("飞机");
		// A query with no matches empties the list; the search button then brings back the keyword
		// panel.
		await(() -> list.getAdapter().getCount() == 0);
		a.findViewById(R.id.search_tv).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.key_word_layout).getVisibility());
	}

	@Test
	public void resultsOfTitleAndBrandPageByTwenty() {
		// Title and brand id together narrow the results to one article.
		Intent in = new Intent().putExtra("title", "SUV").putExtra("brandid", "5");
		Activity a = Robolectric.buildActivity(SearchResultActivity.class, in).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.listview);
		ListView list = ptr.getRefreshableView();
		await(() -> titles(list).size() > 0);
		assertEquals(Arrays.asList("试驾国产中型SUV：静谧性出色"), titles(list));
		// One short page leaves pull-up disabled.
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());
		tap(list, 0);
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("article_id"));

		// 33 articles hold 车 in their title or only in their text: the pull-up repeats that query
		in = new Intent().putExtra("title", "车").putExtra("brandid", "");
		a = Robolectric.buildActivity(SearchResultActivity.class, in).setup().get();
		PullToRefreshListView pages = a.findViewById(R.id.listview);
		ListView all = pages.getRefreshableView();
		await(() -> titles(all).size() == 20);
		pullUp(pages);
		await(() -> titles(all).size() > 20);
		// A set size equal to the list size means page 2 repeats nothing from page 1: 20 + 13 =
		// 33.
		assertEquals(33, new HashSet<>(titles(all)).size());
		assertEquals(33, titles(all).size());
		assertTrue(titles(all).containsAll(Arrays.asList("春季保养指南：这五项不能省", "家用MPV推荐：七座也能很省油",
				"轮胎如何选择：静音还是耐磨", "自动驾驶辅助系统实测")));
		assertEquals(PullToRefreshBase.Mode.DISABLED, pages.getMode());
	}
}
