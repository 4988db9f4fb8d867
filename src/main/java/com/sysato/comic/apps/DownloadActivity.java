/*
 * Shows downloaded episodes in an expandable list and sends pause, delete or other requests for
 * them to a download service. onCreate loads the detail and episode lists from DownloadDataLoader,
 * builds the three dialog menu adapters, and registers a receiver for update and delete
 * broadcasts. initView wires the list, the bottom edit bar and a refresh task first posted one
 * second later. Episode actions go through managed dialogs: a show method packs the episode or
 * list into a Bundle, onCreateDialog builds each dialog id once, and onPrepareDialog rebinds its
 * title and listeners to the current arguments on every showing. Leaving with the back key reports
 * result 1004.
 */
package com.sysato.comic.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.adapters.DownloadListAdapter;
import com.sysato.comic.download.data.DownloadDataLoader;
import com.sysato.comic.models.DownloadDetailInfo;
import com.sysato.comic.models.DownloadEpisodeInfo;
import com.sysato.comic.utils.BroadcastUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity
  extends TitleBarActivity
{
  List<DownloadEpisodeInfo> selectedEpisodeList;
  ExpandableListView expandListView;
  DownloadListAdapter downloadAdapter;
  /**
   * Snapshots taken once in onCreate from DownloadDataLoader; nothing in this class reloads them.
   */
  List<DownloadDetailInfo> detailInfoList;
  List<DownloadEpisodeInfo> episodeInfoList;
  /**
   * Item lists for the per-state episode menus (dialogs 10 to 12), built in onCreate before any
   * dialog can be shown.
   */
  private ArrayAdapter<String> downloadingAdapter;
  private ArrayAdapter<String> pausingAdapter;
  private ArrayAdapter<String> finishingAdapter;
  RelativeLayout editLayout;
  private TextView selectAllView;
  private TextView deleteView;
  /**
   * Loaded the first time the edit bar hides or shows, then reused for later calls.
   */
  private Animation moveDownAnimation;
  private Animation moveUpAnimation;
  /**
   * Registered in onCreate and unregistered in onDestroy; like the listeners below it is built at
   * construction with a reference to this activity.
   */
  private BroadcastReceiver downloadReceiver = new DownloadUpdateReceiver(this);
  Runnable refreshRunnable = new DownloadRefreshRunnable(this);
  private View.OnClickListener editClickListener = new DownloadEditClickListener(this);
  private Animation.AnimationListener hideAnimationListener = new DownloadEditHideAnimationListener(this);
  private View.OnClickListener selectAllClickListener = new DownloadSelectAllClickListener(this);
  private View.OnClickListener deleteClickListener = new DownloadDeleteClickListener(this);
  private View.OnClickListener itemClickListener = new DownloadItemClickListener(this);
  private View.OnClickListener backClickListener = new DownloadBackClickListener(this);
  
  /**
   * Wraps a string-array resource in a one-line-per-item adapter, which
   * AlertDialog.Builder.setAdapter uses as the menu rows.
   */
  private ArrayAdapter<String> createArrayAdapter(int arrayId)
  {
    String[] items = getResources().getStringArray(arrayId);
    return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
  }
  
  /**
   * Static entry that forwards to the private showDeleteEpisodeDialog for callers holding an
   * activity reference.
   */
  static void access$4900(DownloadActivity activity, DownloadEpisodeInfo episodeInfo)
  {
    activity.showDeleteEpisodeDialog(episodeInfo);
  }
  
  /**
   * Opens managed dialog 8 with the episode under download_select_episode; onCreateDialog and
   * onPrepareDialog read it back by that same key, so the keys must stay in step.
   */
  private void showDeleteEpisodeDialog(DownloadEpisodeInfo episodeInfo)
  {
    Bundle args = new Bundle(1);
    args.putParcelable("download_select_episode", episodeInfo);
    showDialog(8, args);
  }
  
  static void access$5800(DownloadActivity activity, DownloadEpisodeInfo episodeInfo, int type)
  {
    activity.startDownloadService(episodeInfo, type);
  }
  
  /**
   * Sends the episode and an action type to the download service; the meaning of each type number
   * is decided by the service.
   */
  private void startDownloadService(DownloadEpisodeInfo episodeInfo, int type)
  {
    Intent intent = new Intent("com.sysato.comic.download.services.IDownloadService");
    intent.putExtra("type", type);
    intent.putExtra("detail_episode_info", episodeInfo);
    // From API 21 the platform rejects implicit service intents, so the intent is limited to this
    // app's own package.
    if (Build.VERSION.SDK_INT >= 21) {
      intent.setPackage(getPackageName());
    }
    startService(intent);
  }
  
  static void access$6100(DownloadActivity activity, ArrayList episodeLists)
  {
    activity.showDeleteEpisodeListDialog(episodeLists);
  }
  
  /**
   * Opens dialog 9 with the grouped episode lists under download_select_episode_list, the key both
   * dialog callbacks read.
   */
  private void showDeleteEpisodeListDialog(ArrayList<List<DownloadEpisodeInfo>> episodeLists)
  {
    Bundle args = new Bundle(1);
    args.putSerializable("download_select_episode_list", episodeLists);
    showDialog(9, args);
  }
  
  static void access$6700(DownloadActivity activity, ArrayList episodeLists)
  {
    activity.startDeleteAllService(episodeLists);
  }
  
  /**
   * Asks the service to delete every given list in one request, with type 5 and the lists under
   * delete_all_download_list.
   */
  private void startDeleteAllService(ArrayList<ArrayList<DownloadEpisodeInfo>> episodeLists)
  {
    Intent intent = new Intent("com.sysato.comic.download.services.IDownloadService");
    intent.putExtra("type", 5);
    Bundle extras = new Bundle(1);
    extras.putSerializable("delete_all_download_list", episodeLists);
    intent.putExtras(extras);
    if (Build.VERSION.SDK_INT >= 21) {
      intent.setPackage(getPackageName());
    }
    startService(intent);
  }
  
  private void loadDownloadData()
  {
    this.detailInfoList = DownloadDataLoader.getDetailInfoList();
    this.episodeInfoList = DownloadDataLoader.getEpisodeInfoList();
  }
  
  private void initArrayAdapters()
  {
    this.downloadingAdapter = createArrayAdapter(R.array.delete_downloading_text);
    this.pausingAdapter = createArrayAdapter(R.array.delete_pausing_text);
    this.finishingAdapter = createArrayAdapter(R.array.delete_finishing_text);
  }
  
  /**
   * Collapses groups 0 to getGroupCount() minus one; with no groups the loop does nothing.
   */
  final void collapseAllGroups()
  {
    int groupCount = this.downloadAdapter.getGroupCount();
    int group = 0;
    while (group < groupCount)
    {
      this.expandListView.collapseGroup(group);
      group += 1;
    }
  }
  
  /**
   * Runs only while the bar is VISIBLE (0); the bar is not hidden here but stays visible while it
   * slides down, and hideAnimationListener is attached to receive the animation's events.
   */
  final void hideEditLayout()
  {
    if (this.editLayout.getVisibility() != 0) {
      return;
    }
    // Clears any animation still running, such as a half-played slide-up, so the two do not
    // overlap.
    this.editLayout.clearAnimation();
    if (this.moveDownAnimation == null) {
      this.moveDownAnimation = AnimationUtils.loadAnimation(this, R.anim.move_down);
    }
    this.editLayout.startAnimation(this.moveDownAnimation);
    this.moveDownAnimation.setAnimationListener(this.hideAnimationListener);
  }
  
  /**
   * Runs only when the bar is GONE (8), so a second call while it is shown does nothing; it is
   * made VISIBLE before sliding up so the animation is drawn.
   */
  final void showEditLayout()
  {
    if (this.editLayout.getVisibility() != 8) {
      return;
    }
    this.editLayout.clearAnimation();
    this.editLayout.setVisibility(0);
    if (this.moveUpAnimation == null) {
      this.moveUpAnimation = AnimationUtils.loadAnimation(this, R.anim.move_up);
    }
    this.editLayout.startAnimation(this.moveUpAnimation);
  }
  
  final void finishWithResult()
  {
    // Result 1004 reaches the caller's onActivityResult; finishActivity comes from the base class.
    setResult(1004);
    finishActivity();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // The back key's ACTION_DOWN (action 0, key code 4) is consumed so back always closes with
    // result 1004; its key-up and every other key go to super.
    if ((event.getAction() == 0) && (event.getKeyCode() == 4))
    {
      finishWithResult();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Data and menu adapters are ready before the content view is set and before any dialog can
    // ask for them.
    loadDownloadData();
    initArrayAdapters();
    setBackClickListener(this.backClickListener);
    setContentView(R.layout.activity_download_view);
    // One receiver handles both the update and the delete broadcast until onDestroy unregisters
    // it.
    BroadcastUtils.register(this, this.downloadReceiver, new String[] { "download_update_broadcast", "download_delete_broadcast" });
  }
  
  // Dialog ids: 8 deletes one episode, 9 deletes a list, 10 to 12 are the menus for downloading, pausing and finished episodes
  @Override
  protected Dialog onCreateDialog(int id, Bundle args)
  {
    // Without args the dialog has no episode to show, so creation falls back to the base class.
    if (args != null)
    {
      DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo)args.getParcelable("download_select_episode");
      AlertDialog.Builder builder;
      switch (id)
      {
      default: 
        break;
      case 10: 
        builder = new AlertDialog.Builder(this);
        builder.setTitle(episodeInfo.title);
        // This listener keeps the episode from the first showing only; onPrepareDialog replaces
        // the list's item listener on each later showing.
        builder.setAdapter(this.downloadingAdapter, new DownloadingMenuClickListener(this, episodeInfo));
        return builder.create();
      case 11: 
        builder = new AlertDialog.Builder(this);
        builder.setTitle(episodeInfo.title);
        builder.setAdapter(this.pausingAdapter, new PausingMenuClickListener(this, episodeInfo));
        return builder.create();
      case 12: 
        builder = new AlertDialog.Builder(this);
        builder.setTitle(episodeInfo.title);
        builder.setAdapter(this.finishingAdapter, new FinishingMenuClickListener(this, episodeInfo));
        return builder.create();
      case 8: 
        builder = new AlertDialog.Builder(this);
        builder.setTitle(episodeInfo.title);
        builder.setMessage(R.string.confirm_delete);
        builder.setNegativeButton(R.string.dialog_cancel, new DeleteEpisodeBuilderCancelListener(this));
        builder.setPositiveButton(R.string.dialog_ok, new DeleteEpisodeBuilderConfirmListener(this, episodeInfo));
        return builder.create();
      case 9: 
        ArrayList episodeLists = (ArrayList)args.getSerializable("download_select_episode_list");
        builder = new AlertDialog.Builder(this);
        // A list has no single episode title, so the app name is used instead.
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(R.string.confirm_delete);
        builder.setNegativeButton(R.string.dialog_cancel, new DeleteListBuilderCancelListener(this));
        builder.setPositiveButton(R.string.dialog_ok, new DeleteListBuilderConfirmListener(this, episodeLists));
        return builder.create();
      }
    }
    return super.onCreateDialog(id, args);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    BroadcastUtils.unregister(this, this.downloadReceiver);
    // Removes the pending refresh so it cannot run after the activity is destroyed.
    this.handler.removeCallbacks(this.refreshRunnable);
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
  {
    // Runs on every showDialog, including when a dialog built earlier is reused, so the title and
    // listeners point at the episode or list just passed; a dialog shown without args keeps its
    // old bindings.
    if (args != null)
    {
      DownloadEpisodeInfo episodeInfo = (DownloadEpisodeInfo)args.getParcelable("download_select_episode");
      AlertDialog alertDialog = (AlertDialog)dialog;
      if (episodeInfo != null) {
        alertDialog.setTitle(episodeInfo.title);
      }
      switch (id)
      {
      default: 
        break;
      case 10: 
        alertDialog.getListView().setOnItemClickListener(new DownloadingMenuItemClickListener(this, episodeInfo, alertDialog));
        break;
      case 11: 
        alertDialog.getListView().setOnItemClickListener(new PausingMenuItemClickListener(this, episodeInfo, alertDialog));
        break;
      case 12: 
        alertDialog.getListView().setOnItemClickListener(new FinishingMenuItemClickListener(this, episodeInfo, alertDialog));
        break;
      case 8: 
        // -2 and -1 are the negative and positive button slots; replacing both binds cancel and
        // confirm to the current episode instead of the one from creation.
        alertDialog.setButton(-2, getString(R.string.dialog_cancel), new DeleteEpisodeButtonCancelListener(this));
        alertDialog.setButton(-1, getString(R.string.dialog_ok), new DeleteEpisodeButtonConfirmListener(this, episodeInfo));
        break;
      case 9: 
        ArrayList episodeLists = (ArrayList)args.getSerializable("download_select_episode_list");
        alertDialog.setButton(-2, getString(R.string.dialog_cancel), new DeleteListButtonCancelListener(this));
        alertDialog.setButton(-1, getString(R.string.dialog_ok), new DeleteListButtonConfirmListener(this, episodeLists));
      }
    }
    // The two-argument base method is called, so the Bundle is not passed on to it.
    super.onPrepareDialog(id, dialog);
  }
  
  @Override
  public void initView()
  {
    this.expandListView = ((ExpandableListView)findViewById(R.id.download_expand_list_view));
    this.downloadAdapter = new DownloadListAdapter(this);
    this.expandListView.getViewTreeObserver().addOnGlobalLayoutListener(new DownloadListLayoutListener(this));
    this.downloadAdapter.setItemClickListener(this.itemClickListener);
    setTitle(R.string.person_download_text);
    setRightButtonText(R.string.favorite_edit);
    setRightButtonClickListener(this.editClickListener);
    this.editLayout = ((RelativeLayout)findViewById(R.id.download_edit_layout));
    this.selectAllView = ((TextView)findViewById(R.id.download_select_all_view));
    this.deleteView = ((TextView)findViewById(R.id.download_delete_view));
    this.selectAllView.setOnClickListener(this.selectAllClickListener);
    this.deleteView.setOnClickListener(this.deleteClickListener);
    // The edit bar starts GONE, the one state in which showEditLayout will run.
    this.editLayout.setVisibility(8);
    // The first refresh runs one second after the views are wired.
    this.handler.postDelayed(this.refreshRunnable, 1000L);
  }
}
