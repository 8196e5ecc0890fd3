/*
 * Edits the user's photo gallery, holding up to six images in a draggable grid. The image in slot
 * 0 becomes the head icon, shown beside the name, age and sex. pathList and ivList stay
 * index-aligned: each pathList entry is either a String URL received from the caller or a cropped
 * Bitmap returned by LoaderImgActivity. Adding, previewing, removing and dragging all update both
 * lists together. On submit, new bitmaps are uploaded and replaced by their returned URLs, the
 * joined list is saved through UserMsgManager, and the activity returns result code 1 with the
 * final paths.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.OnRearrangeListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.User;
import com.selsavan.msgs.UserMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.HttpPostSender;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.DraggableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHeadiconCreateActivity extends BaseActivity {
	private ImageView addImage;
	private DraggableGridView gridView;
	/**
	 * Holds grid views in the same order as pathList. Every add, remove and move must touch both
	 * lists.
	 */
	List<ImageView> ivList = new ArrayList<ImageView>();
	List<Object> pathList = new ArrayList<Object>();
	/**
	 * Cropped bitmaps are keyed by the running count so onDestroy can recycle them.
	 */
	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private String bgs;
	private String headicon;
	private ImageView iv_user_headicon;
	private TextView tv_name, tv_age, tv_sex;
	private String nickname;
	private int sex;
	private long bitrhTime;
	private List<Bitmap> bmpList = new ArrayList<Bitmap>();
	private LoadProgressDialog loadDialog;
	private List<String> tempPathList = new ArrayList<String>();
    private int count=0;
	/**
	 * Remembers which grid position was opened in the preview, so a returned "remove" knows which
	 * entry to delete.
	 */
	private int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userheadicon_create_activity);
		bgs = getIntent().getStringExtra("bgs");
		headicon = getIntent().getStringExtra("headicon");
		nickname = getIntent().getStringExtra("nickname");
		sex = getIntent().getIntExtra("sex", 0);
		bitrhTime = getIntent().getLongExtra("bitrhTime", 0);

		// bgs is a comma-separated URL list; without it the head icon, if there is one, is the only
		// entry.
		if (bgs != null) {
			// For example, "a,b,c" becomes three String entries.
			String[] paths = bgs.split(",");
			for (int i = 0; i < paths.length; i++) {
				pathList.add(paths[i]);
			}
		} else if (headicon != null) {
			pathList.add(headicon);
		}
		loadDialog = new LoadProgressDialog(this);
		init();
	}

	private void init() {
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserHeadiconCreateActivity.this.finish();
			}
		});

		findViewById(R.id.tv_head_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				summit();
			}
		});

		iv_user_headicon = (ImageView) findViewById(R.id.iv_user_headicon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		gridView = (DraggableGridView) findViewById(R.id.dgv);
		if (nickname != null) {
			tv_name.setText(nickname);
		}
		// The age label is derived from the birth timestamp, and bitrhTime falls back to 0 when
		// the extra is missing.
		String age = TimeStampParser.getAge(TimeStampParser.timeStampToDateNorTime(bitrhTime));
		tv_age.setText(age + "岁");
		// A sex value of 0 shows "男" and any other value shows "女".
		if (sex == 0) {
			tv_sex.setText("男");
		} else {
			tv_sex.setText("女");
		}
		// This tile stays the last child of the grid. It opens the picker in crop mode for a
		// single image, and the result arrives in onActivityResult.
		addImage = new ImageView(this);
		addImage.setImageResource(R.drawable.xunze);
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserHeadiconCreateActivity.this, LoaderImgActivity.class);
				intent.putExtra("iscut", true);
				intent.putExtra("maxcount", 1);
				startActivityForResult(intent, 1);
			}
		});

		initGV(pathList);

		// The add tile is appended only when there are fewer than six images.
		if (pathList.size() >= 0 && pathList.size() < 6) {
			gridView.addView(addImage);
		}

		gridView.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Both branches remove the entry at oldIndex and insert it at newIndex in both
				// lists, which keeps them aligned. For example, moving 0 to 2 turns [A,B,C] into
				// [B,C,A].
				if (oldIndex < newIndex) {
					Object oldPath = pathList.remove(oldIndex);
					ImageView oldImg = ivList.remove(oldIndex);
					pathList.add(newIndex, oldPath);
					ivList.add(newIndex, oldImg);
				} else {
					Object oldPath = pathList.remove(oldIndex);
					ImageView oldImg = ivList.remove(oldIndex);
					pathList.add(newIndex, oldPath);
					ivList.add(newIndex, oldImg);
				}
				// Whenever slot 0 takes part in a move, the header is redrawn from whichever view
				// is now first.
				if (oldIndex == 0) {
					iv_user_headicon.setImageBitmap(loadBitmapFromView(ivList.get(0)));
				}
				if (newIndex == 0) {
					iv_user_headicon.setImageBitmap(loadBitmapFromView(ivList.get(0)));
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add tile sits after all images, so its position is at least pathList.size()
				// and it is ignored here.
				if (position < pathList.size()) {
					pos = position;
					Intent intent = new Intent(UserHeadiconCreateActivity.this, UserHeadiconPreviewActivity.class);
					if (pathList.get(position) instanceof String) {
						intent.putExtra("type", 0);
						intent.putExtra("pathString", (String) pathList.get(position));
					} else if (pathList.get(position) instanceof Bitmap) {
						intent.putExtra("type", 1);
						Bitmap temp = (Bitmap) pathList.get(position);
						MyApp.setBitmap(temp);
					}
					// isHead makes the preview hide its remove button, so slot 0 cannot be deleted
					// from there.
					if (position == 0) {
						intent.putExtra("isHead", true);
					}
					startActivityForResult(intent, 1);
				}

			}
		});
	}

	/**
	 * Clears the grid and ivList, then adds one new view for each pathList entry in order.
	 */
	private void initGV(List<Object> paths) {
		if (pathList != null) {
			ivList.clear();
			gridView.removeAllViews();
			ivList = createImageList(pathList, ivList);
			if (ivList != null) {
				for (int i = 0; i < ivList.size(); i++) {
					gridView.addView(ivList.get(i));
				}
			}

		}

	}

	/**
	 * A non-blank String entry is loaded as a 200x200 image through OssFileUrlParser. The first
	 * such entry is also shown in the header. Any other entry gets an empty ImageView, so the list
	 * keeps one view per entry. A null input list returns null.
	 */
	private List<ImageView> createImageList(List<Object> imagePaths, List<ImageView> imageList) {

		if (imagePaths == null) {
			imageList = null;
		} else {
			for (int i = 0; i < imagePaths.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (pathList.get(i) instanceof String) {
					if (((String) imagePaths.get(i)) != null && !((String) imagePaths.get(i)).trim().equals("")) {
						String url = OssFileUrlParser.parseOssFileUrl((String) imagePaths.get(i), 200, 200);
						MyApp.getCCBmp().display(imageView, url);
						if (i == 0) {
							MyApp.getCCBmp().display(iv_user_headicon, url);
						}
					}
				}
				imageList.add(imageView);
			}
		}
		return imageList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only bitmaps added in this session are recycled, and only those not already recycled.
		for (Bitmap bitmap : bitmaps.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens answer with result code 1, and the activityClass extra tells which
		// one replied.
		if (resultCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String activityClass = bundle.getString("activityClass");
				if (activityClass.equals("LoaderImgActivity")) {
					boolean isCut = bundle.getBoolean("iscut", false);
					if (isCut) {
						// The last child is the add tile. It is removed first so the new image
						// goes before it, then re-added when fewer than six children remain. For
						// example, 3 images plus the tile become 4 images plus the tile.
						gridView.removeViewAt(gridView.getChildCount() - 1);
						Bitmap corpBitmap = MyApp.getBitmap();
						ImageView iv = new ImageView(this);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						iv.setImageBitmap(corpBitmap);
						pathList.add(corpBitmap);
						bitmaps.put(count, corpBitmap);
						count++;
						// The static slot is cleared once the bitmap has been taken from it.
						MyApp.setBitmap(null);
						ivList.add(iv);
						gridView.addView(iv);
						if (gridView.getChildCount() >= 6) {
							gridView.removeView(addImage);
						} else {
							gridView.addView(addImage);
						}
					}
				} else if (activityClass.equals("UserHeadiconPreviewActivity")) {
					boolean remove=bundle.getBoolean("remove");
					if(remove){
						// The entry at pos is dropped from pathList, ivList and the grid together.
						// The add tile is then removed and re-added so it stays last.
						ivList.remove(pos);
						pathList.remove(pos);
						gridView.removeViewAt(pos);
						if (pathList.size() >= 0 && pathList.size() < 6) {
							gridView.removeView(addImage);
							gridView.addView(addImage);
						}
						// If the head image was removed and images remain, the header shows the
						// new first image.
						if (pos == 0&&ivList.size()>0) {
							iv_user_headicon.setImageBitmap(loadBitmapFromView(ivList.get(0)));
						}

					}
				}
			}
		}
	}

	private void summit() {
		// An empty gallery only shows a toast, and nothing is sent.
		if (pathList == null || pathList.size() == 0) {
			T.ShortToast("请上传图片");
			return;
		}
		bmpList.clear();
		for (int i = 0; i < pathList.size(); i++) {
			if (pathList.get(i) instanceof Bitmap) {
				bmpList.add((Bitmap) pathList.get(i));
			}
		}
		loadDialog.setMessage("正在上传照片中...");
		loadDialog.show();
		// When there are no new bitmaps, every entry is already a URL string, so the list is saved
		// directly without uploading.
		if (bmpList == null || bmpList.size() == 0) {
			tempPathList.clear();
			for (int i = 0; i < pathList.size(); i++) {
				tempPathList.add((String) pathList.get(i));
			}
			update(tempPathList);
		} else {
		// The returned URLs come in bmpList order. The loop swaps each Bitmap entry for the next
		// URL, so [urlA, bmp1, bmp2] with [u1, u2] becomes [urlA, u1, u2] and pathList holds only
		// strings.
		HttpPostSender.getInstance().sendRawBitmaps(bmpList, new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					@SuppressWarnings("unchecked")
					List<String> urls = (List<String>) data;
					if (urls != null) {
						tempPathList.clear();
						int count = 0;
						// replace the uploaded bitmaps with their returned urls, in order
						for (int i = 0; i < pathList.size(); i++) {
							if (pathList.get(i) instanceof Bitmap) {
								pathList.remove(i);
								pathList.add(i, urls.get(count));
								count++;
							}
							tempPathList.add((String) pathList.get(i));
						}
						update(tempPathList);
					}

				}else{
					// On an upload error only the dialog is dismissed, and pathList keeps its
					// bitmaps.
					loadDialog.dismiss();
				}
			}
		});
		}
	}

	/**
	 * Joins the URLs with commas, so [a,b,c] gives "a,b,c", and sends the first URL as the head
	 * icon. The list must be non-empty because the last element is read directly. summit only
	 * reaches here after checking that pathList is not empty.
	 */
	private void update(final List<String> urls) {
		if (urls != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < urls.size()-1; i++) {
				buffer.append(urls.get(i)).append(",");
			}
			buffer.append(urls.get(urls.size()-1));
			final String bg=buffer.toString();
			UserMsgManager.updateUserIcon(urls.get(0),bg, new SelsaVanMsgListener() {

				@Override
				public void retuenResult(Object data, boolean isError) {
					if (!isError) {
						loadDialog.dismiss();
						T.ShortToast("编辑成功");
						// The cached user gets the new head icon and is stored again as JSON under
						// "login_user".
						User user=MyApp.getUser_2();
						if(user!=null){
							user.setHeadicon(urls.get(0));
							MyApp.setUser(user);
							MyApp.getCache().put("login_user", JSON.toJSONString(user));
						}

						// The caller receives the ordered path list, the joined bgs string and a
						// changeBg flag.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("activityClass", "UserHeadiconCreateActivity");
						bundle.putStringArrayList("paths", (ArrayList<String>) tempPathList);
						bundle.putBoolean("changeBg", true);
						bundle.putString("bgs", bg);
						intent.putExtras(bundle);
						setResult(1, intent);
						finish();
					} else {
						loadDialog.dismiss();
						T.ShortToast((String) data);
					}
				}
			});
		} else {
			loadDialog.dismiss();
			T.ShortToast("上传失败，请重试");
		}

	}

	/**
	 * Draws the view's current content into an RGB_565 bitmap of the same size, shifted to undo
	 * any scroll. The view must already be laid out, because Bitmap.createBitmap rejects a zero
	 * width or height.
	 */
	private Bitmap loadBitmapFromView(View v) {
		if (v == null) {
			return null;
		}
		Bitmap screenshot;
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(screenshot);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);

		return screenshot;
	}

}
