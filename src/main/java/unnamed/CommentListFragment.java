/*
 * Shows an app's rating summary and a paged list of its comments, and lets the user post a new
 * comment. Each network request runs on its own new thread, which sends its result as a Message to
 * the shared CommentHandler. The comment list and the page counter change only in the methods that
 * handler calls. Loading starts one second after the activity is created and fetches the rating
 * and the first page at the same time. Pull-to-refresh reloads page one, load-more fetches the
 * next page, and a posted comment is inserted at the top without a reload.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.CommentData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.ElasticScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListFragment extends Fragment implements ElasticScrollView.OnRefreshListener, View.OnClickListener
{

	/**
	 * Pull-to-refresh and load-more container; its listener callbacks reach onRefresh and
	 * onLoadMore.
	 */
	public ElasticScrollView scrollView;

	public CommentAdapter adapter;

	/**
	 * Each refresh starts a new thread and overwrites this reference with it.
	 */
	public Thread refreshThread;

	public Thread loadMoreThread;

	/**
	 * Read in onCreate from the "data" argument; its app_id and app_version go into every request.
	 */
	public PersonAppData appData;

	public TextView avgGradeText, totalGradeText, fiveStarNumText, fourStarNumText, threeStarNumText, twoStarNumText, oneStarNumText;

	public ProgressBar fiveStarBar, fourStarBar, threeStarBar, twoStarBar, oneStarBar;

	/**
	 * Shared with the adapter, so every change here must be followed by notifyDataSetChanged. A
	 * newly posted comment goes to index 0 and later pages are appended at the end.
	 */
	public ArrayList<CommentData> comments = new ArrayList<CommentData>();

	/**
	 * Used both as the request size and as the test for more pages: a page of exactly 10 rows
	 * keeps load-more on.
	 */
	public int pageSize = 10;

	public int page = 1;

	/**
	 * Message codes for worker-to-handler messages; the what field selects the branch in
	 * handleMessage.
	 */
	public static final int MSG_RATING_FAILED = 2;

	public static final int MSG_RATING_LOADED = 1;

	public static final int MSG_COMMENTS_LOADED = 3;

	public static final int MSG_COMMENTS_FAILED = 4;

	public static final int MSG_MORE_COMMENTS_LOADED = 5;

	public static final int MSG_COMMENT_POSTED = 6;

	public static final int MSG_COMMENT_POSTED_FAILED = 7;

	/**
	 * Built when the fragment is constructed, so it is bound to that thread's looper and
	 * handleMessage runs there, not on the workers.
	 */
	public CommentHandler handler = new CommentHandler();

	public class CommentHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_RATING_LOADED:
					// A worker can finish after the fragment is detached. isAdded stops view
					// updates then, and showRating needs an attached fragment because it calls
					// getString.
					if (!isAdded()) break;
					showRating((RatingSummary) msg.obj);
					break;
				case MSG_COMMENTS_LOADED:
					if (!isAdded()) break;
					// obj holds the page-one list; the unchecked cast relies on the senders
					// putting a list of CommentData there.
					replaceComments(msg.arg1, (ArrayList<CommentData>) msg.obj);
					break;
				case MSG_MORE_COMMENTS_LOADED:
					if (!isAdded()) break;
					appendComments(msg.arg1, (ArrayList<CommentData>) msg.obj);
					break;
				case MSG_COMMENTS_FAILED:
					// A failure from the first load, a refresh or a load-more ends the refresh
					// state and clears the no-more flag. There is no isAdded check on this path,
					// so any exception from the views is caught and logged instead.
					try
					{
						scrollView.onRefreshComplete();
						scrollView.setNoMore(false);
					}
					catch (Exception e)
					{
						Log.e(Constants.LOG_TAG, e.getMessage(), e);
					}
					break;
				case MSG_COMMENT_POSTED:
					// Inserted at index 0 so the user's own comment appears first without
					// reloading the page.
					comments.add(0, (CommentData) msg.obj);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	public CommentListFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The arguments must hold a Serializable PersonAppData under "data"; if no arguments were
		// set, getArguments returns null and this line throws.
		appData = (PersonAppData) getArguments().getSerializable("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Views are kept in fields here; showRating and the list methods use them later, so those
		// must run after this method.
		View view = inflater.inflate(R.layout.fragment_comment_listview, container, false);

		Button btnComment = view.findViewById(R.id.appcenter_more_app_detail_comment_btn);
		btnComment.setOnClickListener(this);

		scrollView = view.findViewById(R.id.elastsv);

		avgGradeText = view.findViewById(R.id.avg_grade);
		totalGradeText = view.findViewById(R.id.total_grade);
		fiveStarNumText = view.findViewById(R.id.five_star_num);
		fourStarNumText = view.findViewById(R.id.four_star_num);
		threeStarNumText = view.findViewById(R.id.three_star_num);
		twoStarNumText = view.findViewById(R.id.two_star_num);
		oneStarNumText = view.findViewById(R.id.one_star_num);

		fiveStarBar = view.findViewById(R.id.five_star_pb);
		fourStarBar = view.findViewById(R.id.four_star_pb);
		threeStarBar = view.findViewById(R.id.three_star_pb);
		twoStarBar = view.findViewById(R.id.two_star_pb);
		oneStarBar = view.findViewById(R.id.one_star_pb);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs setupList 1000 ms later on the calling thread's looper, not at once.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setupList();
			}
		}, 1000);
	}

	private void setupList()
	{
		// The adapter must exist before any load starts, because the replace and append paths call
		// notifyDataSetChanged on it.
		adapter = new CommentAdapter(getActivity(), comments);
		scrollView.setAdapter(adapter);
		scrollView.setonRefreshListener(this);
		// The rating and the first page are fetched on two independent threads, so their results
		// can arrive in either order.
		loadRating();
		loadComments();
	}

	private void loadRating()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on a worker thread. A status of "0" counts as success; any other status
				// sends MSG_RATING_FAILED.
				ApiResponse response = new ApiRequest(getActivity()).getRating(MyApplication.getInstance().preferences.getAccount(),
						appData.app_id);
				if ("0".equals(response.getStatus()))
				{
					try
					{
						// If the data is not a RatingSummary, the cast fails and is only logged,
						// so no message is sent.
						RatingSummary rs = (RatingSummary) response.getData();
						handler.obtainMessage(MSG_RATING_LOADED, 0, 0, rs).sendToTarget();
					}
					catch (Exception e)
					{
						Log.e(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
				else
				{
					handler.obtainMessage(MSG_RATING_FAILED).sendToTarget();
				}
			}
		}).start();
	}

	private void showRating(RatingSummary rs)
	{
		// Each bar gets that star level's share of the total as an integer percent, rounded down:
		// 3 five-star ratings out of 7 gives 3*100/7 = 42.
		avgGradeText.setText(rs.avgGrade);
		totalGradeText.setText(getString(R.string.rating_times, rs.totalCount));
		fiveStarNumText.setText(getString(R.string.rating_num, rs.fiveStarCount));
		fourStarNumText.setText(getString(R.string.rating_num, rs.fourStarCount));
		threeStarNumText.setText(getString(R.string.rating_num, rs.threeStarCount));
		twoStarNumText.setText(getString(R.string.rating_num, rs.twoStarCount));
		oneStarNumText.setText(getString(R.string.rating_num, rs.oneStarCount));
		// Skips the division when there are no ratings; the bars then keep their current progress.
		if (rs.totalCount > 0)
		{
			fiveStarBar.setProgress(rs.fiveStarCount * 100 / rs.totalCount);
			fourStarBar.setProgress(rs.fourStarCount * 100 / rs.totalCount);
			threeStarBar.setProgress(rs.threeStarCount * 100 / rs.totalCount);
			twoStarBar.setProgress(rs.twoStarCount * 100 / rs.totalCount);
			oneStarBar.setProgress(rs.oneStarCount * 100 / rs.totalCount);
		}
	}

	private void loadComments()
	{
		// Shows the loading state before the request; the replace path ends it through
		// onRefreshComplete.
		scrollView.setState(ElasticScrollView.LOADING);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Always asks for page 1; on success the list goes through MSG_COMMENTS_LOADED to
				// replaceComments, which resets page.
				ApiResponse response = new ApiRequest(getActivity()).getComments(MyApplication.getInstance().preferences.getAccount(),
						appData.app_id, appData.app_version, 1, pageSize);
				if ("0".equals(response.getStatus()))
				{
					try
					{
						ArrayList<CommentData> rs = (ArrayList<CommentData>) response.getData();
						handler.obtainMessage(MSG_COMMENTS_LOADED, 0, 0, rs).sendToTarget();
					}
					catch (Exception e)
					{
						Log.e(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
				else
				{
					handler.obtainMessage(MSG_COMMENTS_FAILED).sendToTarget();
				}
			}
		}).start();
	}

	private void loadMoreComments()
	{
		// page counts the pages shown; it advances only when the next one is appended.
		final int nextPage = page + 1;
		// The worker reads nextPage, which was fixed when this method was called, not the live
		// page field.
		loadMoreThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ApiResponse response = new ApiRequest(getActivity()).getComments(MyApplication.getInstance().preferences.getAccount(),
						appData.app_id, appData.app_version, nextPage, pageSize);
				if ("0".equals(response.getStatus()))
				{
					try
					{
						// On success the handler calls appendComments, which adds the rows and
						// advances page.
						List<CommentData> rs = (List<CommentData>) response.getData();
						handler.obtainMessage(MSG_MORE_COMMENTS_LOADED, 0, 0, rs).sendToTarget();
					}
					catch (Exception e)
					{
						Log.e(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
				else
				{
					handler.obtainMessage(MSG_COMMENTS_FAILED).sendToTarget();
				}
			}
		});
		loadMoreThread.start();
	}

	private void replaceComments(int total, ArrayList<CommentData> list)
	{
		try
		{
			// The result is always page 1, so the shown list is cleared and page goes back to 1
			// before the rows are added.
			comments.clear();
			page = 1;
			if (list != null && list.size() > 0)
			{
				comments.addAll(list);
			}
			adapter.notifyDataSetChanged();
			ViewUtil.hide(scrollView.footerView);
			// Only the row count decides no-more. Zero rows, or fewer than pageSize, means this
			// was the last page; exactly pageSize (10) means another page may exist. With 7 rows,
			// no-more is set.
			if (comments.size() == 0)
			{
				scrollView.setNoMore(true);
			}
			else if (comments.size() == pageSize)
			{
				scrollView.setNoMore(false);
			}
			else
			{
				scrollView.setNoMore(true);
			}

			// Both the first load and a refresh arrive here, so this ends the pull-to-refresh
			// state in either case.
			scrollView.onRefreshComplete();
		}
		catch (Exception e)
		{
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}
	}

	private void appendComments(int total, ArrayList<CommentData> list)
	{
		try
		{
			// A null list marks the end, and neither page nor the shown rows change.
			if (list == null)
			{
				scrollView.setNoMore(true);
				return;
			}
			comments.addAll(list);
			page++;
			adapter.notifyDataSetChanged();
			ViewUtil.hide(scrollView.footerView);
			// Decided from this page's size, not from the total: 10 rows keep load-more on, while
			// 4 rows or an empty page turn it off.
			if (list.size() == 0)
			{
				scrollView.setNoMore(true);
			}
			else if (list.size() == pageSize)
			{
				scrollView.setNoMore(false);
			}
			else
			{
				scrollView.setNoMore(true);
			}
		}
		catch (Exception e)
		{
			Log.e(Constants.LOG_TAG, e.getMessage(), e);
		}
	}

	private void refreshComments(boolean appendToTop)
	{
		// The worker reads page 1. The result replaces the list through MSG_COMMENTS_LOADED, which
		// resets page.
		refreshThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ApiResponse response = new ApiRequest(getActivity()).getComments(MyApplication.getInstance().preferences.getAccount(),
						appData.app_id, appData.app_version, 1, pageSize);
				if ("0".equals(response.getStatus()))
				{
					try
					{
						List<CommentData> rs = (List<CommentData>) response.getData();
						handler.obtainMessage(MSG_COMMENTS_LOADED, 0, 0, rs).sendToTarget();
					}
					catch (Exception e)
					{
						Log.e(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
				else
				{
					handler.obtainMessage(MSG_COMMENTS_FAILED).sendToTarget();
				}
			}
		});
		refreshThread.start();
	}

	private void postComment(String content, int score, int anonymous)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ApiResponse response = new ApiRequest(getActivity()).addComment(MyApplication.getInstance().preferences.getAccount(),
						appData.app_id, appData.app_version, content, score, anonymous);
				if ("0".equals(response.getStatus()))
				{
					try
					{
						// On success the comment is built locally, not fetched. It holds the text,
						// score and anonymous value as sent, the session's mobile number and the
						// current time, so it can be shown at once.
						CommentData comment = new CommentData();
						comment.content = content;
						comment.grade = String.valueOf(score);
						comment.isanonymous = String.valueOf(anonymous);
						comment.mobile = UserSession.getInstance().getMobile();
						Date now = new Date(System.currentTimeMillis());
						// A new instance on each call means no SimpleDateFormat is shared between
						// threads. It formats in the device's default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						comment.create_date = sdf.format(now);
						handler.obtainMessage(MSG_COMMENT_POSTED, 0, 0, comment).sendToTarget();
					}
					catch (Exception e)
					{
						Log.e(Constants.LOG_TAG, e.getMessage(), e);
					}
				}
				else
				{
					handler.obtainMessage(MSG_COMMENT_POSTED_FAILED).sendToTarget();
				}
			}
		}).start();
	}

	public void toastToMessage(int msg)
	{
		// msg is a string resource id resolved through getString, so the fragment must be attached
		// when this is called.
		ToastHelper.makeText(getActivity().getApplicationContext(), getString(msg), Gravity.CENTER, 0, 0, 0).show();
	}

	@Override
	public void onLoadMore(View view)
	{
		// Each call starts a new worker for the page after the last one shown.
		loadMoreComments();
	}

	@Override
	public void onRefresh(View view)
	{
		refreshComments(false);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.appcenter_more_app_detail_comment_btn)
		{
			showCommentDialog();
		}
	}

	private void showCommentDialog()
	{
		// The dialog sits at the bottom of the screen at full display width; confirm posts the
		// text with the chosen star rating.
		Dialog dialog = new Dialog(getActivity(), R.style.CommentDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop = inflater.inflate(R.layout.comment_pop_layout, null);
		dialog.setContentView(pop);
		final EditText commentContent = pop.findViewById(R.id.comment_content_et);
		final RatingBar ratingBar = pop.findViewById(R.id.comment_rating_rb);
		Button btnCancel = pop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
		Button btnConfirm = pop.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String content = commentContent.getText().toString();
				// The cast truncates a half-star rating to whole stars: 3.5 becomes 3. From this
				// dialog the anonymous value is always 0.
				int score = (int) ratingBar.getRating();
				postComment(content, score, 0);
				// The dialog closes at once; the result of the post arrives later through the
				// handler.
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Width comes from the default display in pixels, so the dialog spans the screen.
		lp = window.getAttributes();
		lp.width = display.getWidth();
		window.setAttributes(lp);
		dialog.show();
	}

	@SuppressWarnings("unused")
	private void showCommentPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View pop = inflater.inflate(R.layout.comment_pop_layout, null);
		final EditText commentContent = pop.findViewById(R.id.comment_content_et);
		final RatingBar ratingBar = pop.findViewById(R.id.comment_rating_rb);
		final PopupWindow popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button btnCancel = pop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				popupWindow.dismiss();
			}
		});
		Button btnConfirm = pop.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String content = commentContent.getText().toString();
				int score = (int) ratingBar.getRating();
				postComment(content, score, 0);
				popupWindow.dismiss();
			}
		});
		// Focusable so that the text field can take keyboard input.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
	}

}
