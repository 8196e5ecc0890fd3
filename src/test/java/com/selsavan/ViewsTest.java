/*
 * Robolectric tests that build the app's own widgets inside a bare Activity, lay them out at 480 x
 * 800 and feed them synthetic touches or clicks. Each test then compares what its listeners wrote
 * into heard. host() must run before show(), because it stores the Activity that show() puts the
 * view into. drag() sends one down, ten moves and an up at x 240, laying the view out again after
 * every move. The grid test builds its own long-press gesture from the same event() and center()
 * helpers.
 */
package com.selsavan;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsavan.interfaces.OnRearrangeListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.widget.wheel.OnWheelChangedListener;
import com.selsavan.widget.wheel.WheelView;
import com.selsavan.widget.wheel.adapters.ArrayWheelAdapter;
import com.selsavan.widgets.DraggableGridView;
import com.selsavan.widgets.KeyboardView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's own views report what the user does to them. */
public class ViewsTest extends AppTest {
	/**
	 * Each listener appends a short token here, and the asserts compare its toString, e.g.
	 * [refresh, more]; JUnit makes a fresh instance per test method, so each test starts from an
	 * empty list.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Test
	public void listPullsDownToRefreshAndUpToLoadMore() {
		XListView list = new XListView(host());
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				heard.add("refresh");
			}

			public void onLoadMore() {
				heard.add("more");
			}
		});
		show(list);
		// Dragging from y 100 down to 700 is a pull down, heard as a single refresh.
		drag(list, 100, 700);
		assertEquals("[refresh]", heard.toString());
		list.stopRefresh();
		// This upward drag adds nothing; the same drag reports more only after
		// setPullLoadEnable(true) below.
		drag(list, 700, 100);
		assertEquals("[refresh]", heard.toString());
		list.setPullLoadEnable(true);
		drag(list, 700, 100);
		assertEquals("[refresh, more]", heard.toString());
	}

	@Test
	public void wheelReportsSelectedItem() {
		WheelView wheel = new WheelView(host());
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				heard.add(oldValue + ">" + newValue);
			}
		});
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(wheel.getContext(), new String[] { "1", "2", "3", "4", "5", "6" }));
		// Moving from 0 to 2 is heard as 0>2, while setCurrentItem(9) lies outside the six items
		// and adds nothing.
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(9);
		show(wheel);
		// Row height comes from the laid-out first child, so the drag covers whole rows: with 50
		// px rows it runs from 250 to 150, two rows up, moving 2 to 3 to 4.
		int row = wheel.getChildAt(0).getHeight();
		drag(wheel, 5 * row, 3 * row);
		assertEquals("[0>2, 2>3, 3>4]", heard.toString());
		// The third child now shows 5, the item at index 4.
		assertEquals("5", ((TextView) wheel.getChildAt(2)).getText().toString());
	}

	@Test
	public void keyboardSendsTypedText() {
		KeyboardView keyboard = new KeyboardView(host());
		keyboard.setOnSelsavanListener(new SelsaVanMsgListener() {
			public void retuenResult(Object obj, boolean isError) {
				heard.add((String) obj);
			}
		});
		// Two spaces are sent first and nothing is heard for them; only the real text reaches the
		// listener.
		keyboard.getPasteEditText().setText("  ");
		keyboard.findViewById(R.id.rl_send).performClick();
		keyboard.getPasteEditText().setText("好看");
		keyboard.findViewById(R.id.rl_send).performClick();
		assertEquals("[好看]", heard.toString());
	}

	@Test
	public void gridSwapsLongPressedTile() {
		DraggableGridView grid = new DraggableGridView(host());
		for (int i = 0; i < 3; i++) {
			TextView tile = new TextView(grid.getContext());
			tile.setText("t" + i);
			grid.addView(tile);
		}
		grid.setOnRearrangeListener(new OnRearrangeListener() {
			public void onRearrange(int oldIndex, int newIndex) {
				heard.add(oldIndex + ">" + newIndex);
			}
		});
		show(grid);
		// last is held as a view rather than an index, because after the swap index 2 holds t0.
		View last = grid.getChildAt(2);
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, center(grid.getChildAt(0))));
		// Advancing the main looper one second with the finger still down lets the long press take
		// effect before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, center(last)));
		grid.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, center(last)));
		// Tile 0 dropped on the last tile is heard as 0>2, and t0 now sits at index 2.
		assertEquals("[0>2]", heard.toString());
		assertEquals("t0", ((TextView) grid.getChildAt(2)).getText().toString());
	}

	/**
	 * Set by host() and read by show(), so each test calls host() first.
	 */
	private Activity activity;

	private Activity host() {
		return activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the view as the screen's content, laid out at 480 x 800. */
	private void show(View v) {
		activity.setContentView(v, new ViewGroup.LayoutParams(480, 800));
		layout(v);
	}

	/** A layout pass, as the next frame does. */
	private static void layout(View v) {
		// Queued main-looper work runs before the pass, then EXACTLY specs force the size to 480 x
		// 800 whatever the view asks for.
		shadowOf(Looper.getMainLooper()).idle();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** A finger put down at y from, moved to y to in ten frames, and lifted. */
	private static void drag(View v, float from, float to) {
		// All events of one gesture share this down time, as MotionEvent expects.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, new float[] { 240, from }));
		for (int i = 1; i <= 10; i++) {
			// Step i goes a further tenth of the way: from 100 to 700 gives 160, 220, and so on up
			// to 700 at i = 10.
			v.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, new float[] { 240, from + (to - from) * i / 10 }));
			// Laying out after each move places whatever that move changed before the next event
			// arrives.
			layout(v);
		}
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, new float[] { 240, to }));
	}

	private static MotionEvent event(long down, int action, float[] at) {
		// The event time is now, x and y come from at, and the meta state is 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
	}

	private static float[] center(View v) {
		// Dividing by 2f keeps half pixels: left 0 and right 161 give x 80.5.
		return new float[] { (v.getLeft() + v.getRight()) / 2f, (v.getTop() + v.getBottom()) / 2f };
	}
}
