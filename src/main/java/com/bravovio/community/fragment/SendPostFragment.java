/*
 * Runs the screen for writing a community post: a title, a body, up to nine uploaded images and
 * optional tags. When the activity is created, it sets up the image grid, asks PostSender for the
 * tag list over the fragment's own EventBus, and offers to restore a saved draft. Each picked
 * image is downscaled, written as a JPEG to the cache directory and uploaded; the returned URL
 * goes into imagePaths, which the grid shows and buildPostContent joins into the post.
 * handleBackPressed stores or clears the draft in preferences before finishing the activity.
 */
package com.bravovio.community.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.community.base.BaseFragment;
import com.sysato.kankan.view.dialog.ProgressDialogFragment;
import com.bravovio.community.R;
import com.bravovio.community.api.PostSender;
import com.bravovio.community.models.LoadImageResult;
import com.bravovio.community.models.Tags;
import com.bravovio.community.util.ListUtils;
import com.bravovio.community.util.PreferenceUtils;
import com.bravovio.image.ImageSaver;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.web.RequestError;
import com.zhy.view.flowlayout.FlowLayout;
import com.bravovio.community.fragment.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendPostFragment extends BaseFragment {

	private static final int RC_PICK_IMAGE = 52;

	private View rootView;
	private EditText titleEdit, contentEdit;
	private RecyclerView imageRecycler;
	private ImageAdapter imageAdapter;
	private TagFlowLayout tagLayout;
	/**
	 * Holds the list from the last Tags event; the select listener maps flow-layout positions back
	 * to tag ids through it, so it must be set before any tag can be tapped.
	 */
	private List<Tags.Data> tagDataList;
	private TagsAdapter tagAdapter;
	private EventBus eventBus;
	/**
	 * tagIds stays null until the user selects a tag, and buildPostContent passes it on as is.
	 */
	private String title, content, tagIds;
	private TextView addTagView;
	/**
	 * Holds server URLs of uploaded images, not local paths; after the first successful upload the
	 * adapter holds this same list, so deleting from the grid also removes the URL from the post.
	 */
	private List<String> imagePaths = new ArrayList<>();
	private int selectedTagId = -1;//上一个页面传来的tag id

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getAppContext()).inflate(R.layout.community_fragment_send_posts, null);
		return rootView;
	}

	@Override protected void initViews() {
		titleEdit = (EditText) rootView.findViewById(R.id.title);
		contentEdit = (EditText) rootView.findViewById(R.id.content);
		imageRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);
		tagLayout = (TagFlowLayout) rootView.findViewById(R.id.flow);
		addTagView = (TextView) rootView.findViewById(R.id.add_flow);
	}

	@Override protected void initData() {
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The bus is private to this fragment and created once, so the Tags and RequestError
		// events handled here are posted on the same bus that requestTags is given.
		if (eventBus == null) eventBus = new EventBus();
		registerEventBus(eventBus);
	}

	@Override public void onDetach() {
		super.onDetach();
		unregisterEventBus(eventBus);
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle argument = getArguments();
		if (argument != null) {
			// Bundle.getInt returns 0 when the key is absent, so a bundle without this key makes 0
			// the id to preselect rather than -1.
			selectedTagId = argument.getInt("send_posts_selected_tag_id_key");
		}
		// The grid has four columns; slot 0 is always the add-image button, followed by the
		// uploaded images.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
		imageRecycler.setLayoutManager(layoutManager);
		imageRecycler.setHasFixedSize(true);
		imageAdapter = new ImageAdapter();
		imageRecycler.setAdapter(imageAdapter);

		// The reply comes back asynchronously as a Tags event handled by getTag on the main
		// thread.
		PostSender.requestTags(eventBus);//请求标签列表

		tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			// Rebuilds tagIds from the whole current selection on each change; for positions {0,
			// 2} with ids 5 and 9 it joins "5" and "9".
			@Override public void onSelected(Set<Integer> selectPosSet) {
				List<String> list = new ArrayList<String>();
				for (Integer integer : selectPosSet) {
					list.add(String.valueOf(tagDataList.get(integer).id));
				}

				tagIds = ListUtils.join(list);
			}
		});

		//retrieve last input
		//若还保存有上次的文章内容，则询问用户是否继续编辑上次内容
		final String lastTitle = PreferenceUtils.getString(getActivity(), "last_post_title");
		final String lastContent = PreferenceUtils.getString(getActivity(), "last_post_content");

		// The prompt appears when either the saved title or the saved content is non-empty; it
		// stays hidden only when both are empty.
		if (!(TextUtils.isEmpty(lastTitle) && TextUtils.isEmpty(lastContent))) {
			new AlertDialog.Builder(getContext()).setTitle(R.string.app_name)
					.setMessage(R.string.community_resume_last_editing_title)
					.setPositiveButton(R.string.community_resume_last_editing_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									titleEdit.setText(lastTitle);
									contentEdit.setText(lastContent);
								}
							})
					.setNegativeButton(R.string.community_resume_last_editing_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Declining wipes the stored draft so the prompt is not shown
									// again on the next visit.
									clearDraft();
								}
							})
					.show();
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; a null intent is the only case skipped here.
		if (requestCode == RC_PICK_IMAGE && data != null) {
			try {
				Uri originalUri = data.getData();
				String path = "";
				String scheme = originalUri.getScheme();

				// Gallery URIs are resolved to a file path by reading the MediaStore DATA column;
				// for any scheme other than content or file the path stays empty, decoding then
				// yields no bitmap and nothing is uploaded.
				if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cur = getActivity().getContentResolver().query(originalUri, projection, null, null, null);
					if (cur != null) {
						try {
							cur.moveToFirst();
							path = cur.getString(cur.getColumnIndex(projection[0]));
						} finally {
							cur.close();
						}
					}
				} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
					path = originalUri.getPath();
				}

				// A content row with a null DATA value gives a null path, which ends the handling
				// here.
				if (path == null) return;
				Bitmap originalBmp = loadScaledBitmap(path);

				if (originalBmp != null) {
					// The timestamp in the name gives each upload its own cache file, so an
					// earlier upload's file is not overwritten.
					File oldfile = new File(getActivity().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
					FileOutputStream fos = null;
					try {
						// The downscaled JPEG at quality 70 is written to a separate file in the
						// cache directory, and that file is what gets uploaded.
						fos = new FileOutputStream(oldfile);
						originalBmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
					} catch (FileNotFoundException e) {
						Log.e("ContentValues", "File is not Found");
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException ignored) {
							}
						}
					}

					// If the file could not be opened, nothing is uploaded and no progress dialog
					// appears.
					if (oldfile.exists()) {
						PostSender.uploadImage(oldfile, uploadCallback);
						// Dialog type 3 is built by createDialogFragment as the upload progress
						// dialog; uploadCallback dismisses it.
						showDialogFragment(3);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
	 * size aimed at roughly 480x800 to limit memory use.
	 */
	private static Bitmap loadScaledBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 计算出压缩比例
	 * @param options 解析图片获取到的参数
	 * @param reqWidth 需要的宽高
	 * @param reqHeight 需要的宽高
	 * @return 计算出来的压缩比例
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 获取比例大小
		final int width = options.outWidth;
		// Width and height are compared against the target separately, and the larger rounded
		// ratio wins so both sides fit.
		final int height = options.outHeight;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// For a 1080x1920 image: 1920/800 = 2.4 rounds to 2 and 1080/480 = 2.25 rounds to 2,
			// so 2; for 3000x4000 the ratios round to 5 and 6, giving 6.
			inSampleSize = Math.max(heightRatio, widthRatio);
		}
		return inSampleSize;
	}

	/**
	 * Runs once per upload; a null response or result shows an error toast, and the progress
	 * dialog is dismissed in every case.
	 */
	ResponseCallback uploadCallback = new ResponseCallback() {
		@Override public void onResponse(WebResponse response) {
			dismissProgressDialog();
			if (response == null || response.result == null) {
				Toast.makeText(getActivity(), R.string.community_upload_image_error, Toast.LENGTH_SHORT).show();
			} else {
				LoadImageResult loadImageResult = (LoadImageResult) response.result;
				// A status other than "success" is dropped silently, with no toast and no change
				// to the grid.
				if ("success".equals(loadImageResult.status)) {
					imagePaths.add(loadImageResult.url);
					imageAdapter.setImages(imagePaths);
				}
			}
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getTag(Tags tags) {
		tagDataList = tags.list;

		addTagView.setVisibility(View.VISIBLE);
		tagAdapter = new TagsAdapter(tagDataList);
		tagLayout.setAdapter(tagAdapter);

		// Finds the position of the tag whose id matches the one passed from the previous page; it
		// stays -1 when no tag has that id.
		int selectedID = -1;
		for (int i = 0; i < tagDataList.size(); i++) {
			Tags.Data da = tagDataList.get(i);
			if (selectedTagId == da.id) selectedID = tagDataList.indexOf(da);
		}

		// Preselection happens only when an id was passed and found in the list.
		if (selectedTagId != -1 && selectedID >= 0) {
			tagAdapter.setSelectedList(selectedID);
		}
	}

	/**
	 * Trims both fields first, so text made only of whitespace counts as empty.
	 */
	public void handleBackPressed() {
		final String titleText = titleEdit.getText().toString().trim();
		final String contentText = contentEdit.getText().toString().trim();
		// With nothing typed, an empty draft is saved, which also stops the resume prompt from
		// appearing next time.
		if (TextUtils.isEmpty(titleText) && TextUtils.isEmpty(contentText)) {
			saveDraft("", "");
			getActivity().finish();
		} else {
			new AlertDialog.Builder(getContext()).setTitle(R.string.app_name)
					.setMessage(R.string.community_quit_edit_title)
					.setPositiveButton(R.string.community_quit_edit_continue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.community_quit_edit_cancel,
							new DialogInterface.OnClickListener() {
								// The negative button is the one that leaves: it saves the trimmed
								// text as the draft, then finishes the activity; the positive
								// button only closes the dialog and keeps the user editing.
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									//保存文章内容
									saveDraft(titleText, contentText);
									getActivity().finish();
								}
							})
					.show();
		}
	}

	/**
	 * Both keys are always written together, so the title and content of a draft never come from
	 * different sessions.
	 */
	private void saveDraft(String title, String content) {
		PreferenceUtils.putString(getActivity(), "last_post_title", title);
		PreferenceUtils.putString(getActivity(), "last_post_content", content);
	}

	private void clearDraft() {
		PreferenceUtils.putString(getActivity(), "last_post_title", "");
		PreferenceUtils.putString(getActivity(), "last_post_content", "");
	}

	/**
	 * Returns null when the trimmed title or content is empty; otherwise images are the joined
	 * upload URLs and tagIds the joined selected ids, or null.
	 */
	public PostContent buildPostContent() {
		title = titleEdit.getText().toString().trim();
		content = contentEdit.getText().toString().trim();

		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) { return null; }

		String images = ListUtils.join(imagePaths);
		PostContent postContent = new PostContent(title, content, images, tagIds);

		return postContent;
	}

	/**
	 * Any request error on this fragment's bus closes the progress dialog, so a failed upload or
	 * tag request does not leave it spinning.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onError(RequestError error) {
		dismissProgressDialog();
		int type = error.type;
	}

	/**
	 * Type 3 is the only type handled here; any other type goes to the base class.
	 */
	@Override protected DialogFragment createDialogFragment(int type) {
		switch (type) {
		case 3:
			return showProgressDialog(type, R.string.community_send_posts_action_upload_image, true, null);
		}
		return super.createDialogFragment(type);
	}

	/**
	 * The adapter always has one more item than images, because position 0 is the add button, so
	 * image i is shown at position i + 1.
	 */
	private class ImageAdapter extends RecyclerView.Adapter {

		List<String> images = new ArrayList<>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItemHolder(((ImageViewHolder) holder), position);
		}

		/**
		 * 刷新图片列表
		 * @param imageList
		 */
		private void setImages(List<String> imageList) {
			// The list is kept by reference, not copied; after this call images and imagePaths are
			// the same object.
			images = imageList;
			notifyDataSetChanged();
		}

		/**
		 * Takes an adapter position and subtracts one to reach the image index; position 3 removes
		 * image 2.
		 */
		private void removeImageAt(int position) {
			if (images.isEmpty()) return;
			images.remove(position - 1);
			notifyDataSetChanged();
		}

		@Override public int getItemCount() {
			return (images == null ? 0 : images.size()) + 1; // 图片数+添加图片按钮
		}

		public ImageViewHolder createItemHolder(ViewGroup parent, int type) {
			View v;
			switch (type) {
			case type_add_image:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.community_item_forum_posts_add_image, parent, false);
				return new ImageViewHolder(v);
			case type_image:
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.community_item_forum_posts_image, parent, false);
				return new ImageViewHolder(v);
			}
			return null;
		}

		/**
		 * The add button gets the pick listener, and each image gets its adapter position stored
		 * as the delete button's tag.
		 */
		public void bindItemHolder(ImageViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
			case type_add_image:
				holder.itemView.setOnClickListener(addImageListener);
				break;
			case type_image:
				ImageView image = (ImageView) holder.itemView.findViewById(R.id.iv_image);
				ImageSaver.displayImage(images.get(position - 1), image, R.drawable.def_send_posts);

				ImageView delete = (ImageView) holder.itemView.findViewById(R.id.iv_delete);
				// The stored position is the one at bind time; the full refresh after each removal
				// rebinds the tags.
				delete.setTag(position);
				delete.setOnClickListener(deleteImageListener);
				break;
			}
		}

		private static final int type_add_image = 1;
		private static final int type_image = 2;

		/**
		 * Only position 0 is the add button; every other position is an image.
		 */
		@Override public int getItemViewType(int position) {
			if (position == 0) {
				return type_add_image; // 第一个是添加图片的按钮
			}
			return type_image;
		}
	}

	//添加图片
	private View.OnClickListener addImageListener = new View.OnClickListener() {
		// Refuses a tenth image by checking the count of uploaded URLs, so images still uploading
		// are not counted.
		@Override public void onClick(View v) {
			// if have large images than 9
			if (imagePaths.size() == 9) {
				showToast(R.string.community_send_posts_max_image);
				return;
			}

			Intent i = new Intent(Intent.ACTION_PICK, null);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(i, RC_PICK_IMAGE);
		}
	};

	//删除图片
	private View.OnClickListener deleteImageListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// A view without an Integer tag is ignored.
			Integer position = (Integer) v.getTag();
			if (position == null) return;
			imageAdapter.removeImageAt(position);
		}
	};

	/**
	 * Inflates one TextView per tag showing its name; selection state is handled by TagFlowLayout.
	 */
	private static class TagsAdapter extends TagAdapter<Tags.Data> {

		private TagsAdapter(List<Tags.Data> datas) { super(datas); }

		@Override public View getView(FlowLayout parent, int position, Tags.Data data) {
			TextView tv = (TextView) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.community_tag_laytou_tv, parent, false);
			tv.setText(data.name);
			return tv;
		}
	}

	private class ImageViewHolder extends RecyclerView.ViewHolder {
		private ImageViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Carries the finished post fields between components as a Parcelable; all four fields are
	 * strings.
	 */
	public static class PostContent implements Parcelable {

		public String title;
		public String content;
		public String images;
		public String tagIds;

		private PostContent(String title, String content, String images, String tagIds) {
			this.title = title;
			this.content = content;
			this.images = images;
			this.tagIds = tagIds;
		}

		/**
		 * Reads fields in the same order writeToParcel writes them; changing one order without the
		 * other would shift every value.
		 */
		private PostContent(Parcel in) {
			this.title = in.readString();
			this.content = in.readString();
			this.images = in.readString();
			this.tagIds = in.readString();
		}

		@Override public int describeContents() { return 0; }

		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.title);
			dest.writeString(this.content);
			dest.writeString(this.images);
			dest.writeString(this.tagIds);
		}

		/**
		 * Each callback forwards to one of its a overloads, which call the Parcel constructor or
		 * allocate the array.
		 */
		public static final Creator<PostContent> CREATOR = new Creator<PostContent>() {
			public PostContent a(Parcel source) { return new PostContent(source); }

			public PostContent[] a(int size) { return new PostContent[size]; }

			@Override public PostContent createFromParcel(Parcel source) { return a(source); }

			@Override public PostContent[] newArray(int size) { return a(size); }
		};
	}

	/**
	 * Reuses the dialog that is already visible, changing its message, cancelability and dismiss
	 * listener; this assumes any visible dialogFragment is a ProgressDialogFragment, otherwise the
	 * cast throws.
	 */
	public ProgressDialogFragment showProgressDialog(int type, int messageId, boolean cancelable,
			DialogInterface.OnDismissListener dismissListener) {
		ProgressDialogFragment dialog = null;

		if (dialogFragment != null && dialogFragment.isVisible()) {
			dialog = (ProgressDialogFragment) dialogFragment;
			dialog.setMessage(messageId);
			dialog.setCancelable(cancelable);
			dialog.setOnDismissListener(dismissListener);
		} else {
			dialog = new ProgressDialogFragment();
			dialog.setMessage(messageId);
			dialog.setCancelable(cancelable);
			dialog.setOnDismissListener(dismissListener);
		}
		// The dialog is stored and returned but not shown here; the caller is left to show it.
		dialogFragment = dialog;
		return dialog;
	}
}
