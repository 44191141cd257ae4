/*
 * Shows an online ranking window that sends the player's name, VIP level and a locally computed
 * prosperity score to a ranking server, then lists the returned entries along with the player's
 * own rank. open() calls startHttp(), which shows a progress dialog and starts a ConnectHttp
 * thread. On that thread, openUrl() posts the form, stores the parsed reply in a static field and
 * passes a result code to myHandler, which updates the views on its own thread. The window, its
 * views, the name and the dialog are all static, so hide() drops them and the next open() builds a
 * new window. Tapping the name icon lets the player enter a filtered name of up to eight
 * characters and resends the request.
 */
package gui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarix.ciabasis.R;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import managers.ExchangeManager;
import managers.WindowManager;

import objects.StaticUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingList extends Window {

	private static RankingList instance;
	private static View view;
	private static ImageView close;
	private static TextView nameLable;
	private static ImageView setName;
	private static TextView myRanking;
	private static TextView myPd;
	private static LinearLayout rankingList;
	/**
	 * Last reply from the server. It is written on the request thread before code 100 is posted,
	 * and read by setRankInfo() on the handler's thread.
	 */
	private static JSONObject RankInfoJson;
	/**
	 * Name sent with the next request. It is set from the saved rank name on open, from the rename
	 * dialog, and from the server reply on success. It is reset to the saved name when the server
	 * answers with rank -1 or -2.
	 */
	private static String nameStr;

	private static ProgressDialog mProgressDialog;

	/**
	 * True while the request thread should keep trying; it is cleared after openUrl() returns.
	 */
	public static boolean isConnect;

	private RankingList() {
		super(R.layout.ranking, false);
	}

	public static void open() {
		if (!isOpen()) {
			// The saved name is loaded first so that the request started next carries it. update()
			// and show() run only after checkInstance() has made sure the instance exists.
			nameStr = GameState.getRankName();
			checkInstance();
			startHttp();
			instance.update();
			instance.show();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public void hide() {
		CiaGuide.close();
		super.hide();
		// Dropping the instance and the dialog makes the next open() build a new window and a new
		// progress dialog.
		mProgressDialog = null;
		instance = null;
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RankingList();
			instance.inflate();
		}
	}

	public static boolean isOpen() {
		return instance != null
				&& WindowManager.isVisible(RankingList.class.getName());
	}

	public void getElements() {

		// The found views go into static fields that the static request and result code also use,
		// which assumes one window at a time.
		view = getView();

		close = (ImageView) view.findViewById(R.id.close);
		nameLable = (TextView) view.findViewById(R.id.namalable);
		setName = (ImageView) view.findViewById(R.id.setname);
		myRanking = (TextView) view.findViewById(R.id.myranking);
		myPd = (TextView) view.findViewById(R.id.mypd);
		rankingList = (LinearLayout) view.findViewById(R.id.rankinglist);

		setName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final EditText inputName = new EditText(GameActivity.instance);
				TextWatcher mTextWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Each change is run through stringFilter(). If anything was removed, the
						// text is replaced and the cursor is put at the end. The replacement fires
						// this callback again, but the filtered text is then unchanged, so it
						// stops after one round.
						String editable = inputName.getText().toString();
						String str = stringFilter(editable.toString());
						if (!editable.equals(str)) {
							inputName.setText(str);
							inputName.setSelection(str.length());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				inputName.addTextChangedListener(mTextWatcher);
				new AlertDialog.Builder(GameActivity.instance)
						.setTitle("请输入新昵称")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(inputName)
						.setNegativeButton("取消", null)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String name = inputName.getText()
												.toString();
										// An empty name is ignored without a message. A name of
										// one to eight characters becomes the name to send and
										// starts a new request.
										if (name != null && name.length() > 0) {
											if (name.length() <= 8) {
												nameStr = name;
												startHttp();
											} else {
												Toast.makeText(
														GameActivity.instance,
														"不得超过8个字符。", 5000)
														.show();
											}
										}
									}
								}).show();
			}
		});
	}

	public static String stringFilter(String str) throws PatternSyntaxException {
		// Keeps ASCII letters, digits and characters from U+4E00 to U+9FA5, and removes everything
		// else. For example, "Ab 1!" becomes "Ab1".
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					close();
				}
			}
		});
	}

	@SuppressLint("StringFormatMatches")
	public void update() {
		// Each call schedules another call through reload(), so update() keeps running every 500
		// ms while the window is open.
		if (getView() != null) {
			reload();
		}
	}

	private void reload() {

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The delayed call checks that the window is still open, so the cycle ends once
				// hide() clears the instance.
				if (instance != null && isOpen()) {
					instance.update();
				}
			}
		}, 500);
	}

	/**
	 * 繁荣度 = 等级*50 + 所有建筑建造所需钻石*10 + 扩建次数*50 +
	 * （乘客数+燃料数+游客数）*0.1 + （航班数+货运航班数）*0.5 +
	 * 周游列国的游客数*0.1 + 玩游戏的时间（分钟）*10 + VIP加成（普通VIP 300，超级VIP 800）
	 */
	public static long getProsperityDegree() {

		// After the unit loop, the expression casts to long three times, so each fractional part
		// is dropped in its own step. For example, 25 passengers, fuel and tourist points together
		// add 2 rather than 2.5, and 9 guest flights add 0.
		long pd = 0;

		// 等级
		pd = pd + (GameState.getLevel() * 50);
		// 建造所需钻石数量
		ArrayList<StaticUnit> list = GameState.getUnits();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			StaticUnit object = list.get(i);
			// Each unit counts its cash cost converted to diamonds plus its diamond cost, times
			// 10. For example, cash worth 3 diamonds plus 2 diamonds adds 50.
			long cashInDiamonds = ExchangeManager.exchangeValue(
					ExchangeManager.Input.CASH, object.getConstructionCash(),
					ExchangeManager.Output.DIAMONDS);
			long diamonds = object.getConstructionDiamonds();
			pd = pd + (cashInDiamonds + diamonds) * 10;
		}

		// 扩建、收集数量与航班数
		pd = (long) ((long) ((long) (pd
				+ 50
				* RewardDefinition.get("EXPANSIONS").getCurrentValue()
				+ (RewardDefinition.get("PASSENGERS_COLLECTED")
						.getCurrentValue() + RewardDefinition.get(
						"FUEL_COLLECTED").getCurrentValue() + RewardDefinition
						.get("TOURISTPOINTS_COLLECTED").getCurrentValue()) * 0.1) + (RewardDefinition
				.get("FLIGHTS").getCurrentValue() + RewardDefinition
				.get("CARGO_FLIGHTS").getCurrentValue()) * 0.5)
				+ RewardDefinition.get("GUESTFLIGHTS").getCurrentValue()
				* 0.1);
		// 玩游戏的时间（分钟）
		pd = pd + (RewardDefinition.get("MINUTES_PLAYED")
				.getCurrentValue() * 10);
		// VIP state 1 adds 300 and any state of 2 or more adds 800; other states add nothing.
		if (GameState.getVipState() == 1) {
			pd = pd + 300;
		}
		if (GameState.getVipState() >= 2) {
			pd = pd + 800;
		}
		return pd;
	}

	private static void showProgressDialog() {
		// One dialog is reused across requests until hide() clears it. It is shown only if it is
		// not already showing, so repeated requests do not stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(GameActivity.instance);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private static void dismissProgressDialog() {

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	public static void startHttp() {
		// The flag is set before the thread starts, so the thread's loop runs at least once.
		isConnect = true;
		showProgressDialog();
		new ConnectHttp().start();
	}

	public static class ConnectHttp extends Thread {

		@Override
		public void run() {
			// openUrl() catches exceptions thrown inside its try block, so the loop normally ends
			// after one request. An exception from the address lookup, or from openUrl before its
			// try block, leaves isConnect true and the loop tries again.
			while (isConnect) {

				try {
					// The address is a setting, so another ranking server can be used.
					String Url = GameActivity.dcm.getGameStateProperty("rankingServerUrl", "http://ranking.example/rank/Update");
					openUrl(Url);
					isConnect = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void openUrl(String urlStr) {
		System.out.println("请求地址：" + urlStr);
		HttpPost httppost = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", GameActivity.IMEI));
		params.add(new BasicNameValuePair("channel", GameActivity.channel));
		params.add(new BasicNameValuePair("gameid", "23"));
		params.add(new BasicNameValuePair("name", nameStr));
		// The VIP level is capped at 2, so state 3 is sent as 2 and state 1 as 1.
		params.add(new BasicNameValuePair("vip", String
				.valueOf(GameState.getVipState() >= 2 ? 2 : GameState
						.getVipState())));
		params.add(new BasicNameValuePair("score", String
				.valueOf(getProsperityDegree())));
		params.add(new BasicNameValuePair("Genuine",
				GameActivity.isGenuine ? "Genuine" : "Pirate"));
		// Only the names: the values hold the device id and the player's name.
		for (NameValuePair param : params) {
			System.out.println(String.valueOf(param.getName()));
		}
		HttpParams httpParameters = new BasicHttpParams();
		// Connecting gives up after 3000 ms. The timeout lands in the catch block and reports code
		// 102.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httppost.setEntity(requestHttpEntity);
			System.out.println("执行请求参数项!!!!!!!!");
			HttpResponse httpresponse = httpclient.execute(httppost);
			// Only a status of 200 is read; any other status reports code 102.
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				System.out.println("成功!  获得响应信息!!!!!!");
				String content = EntityUtils.toString(httpresponse.getEntity(),
						HTTP.UTF_8);
				System.out.println("响应信息 content  = " + content);
				RankInfoJson = new JSONObject(content);

				// A reply without a "my" object or a "rank" value throws JSONException, which the
				// catch block reports as code 102.
				JSONObject myInfo = RankInfoJson.getJSONObject("my");

				// A rank of -1 sends code 103 and -2 sends code 104. In both cases the name to
				// send falls back to the saved one.
				if (myInfo.getInt("rank") == -1) {
					sendMessage(103);
					nameStr = GameState.getRankName();
				} else if (myInfo.getInt("rank") == -2) {
					sendMessage(104);
					nameStr = GameState.getRankName();
				} else {
					sendMessage(100);
				}
			} else {
				System.out.println("链接失败！！！！！！！");
				sendMessage(102);
			}
		} catch (Exception e) {
			System.out.println("连接异常:" + e.toString());
			sendMessage(102);
			e.printStackTrace();
		} finally {
			// This runs on every outcome, so the progress dialog closes and the client's
			// connections are released even after a failure.
			dismissProgressDialog();
			httpclient.getConnectionManager().shutdown();
		}
	}

	public static void sendMessage(int index) {
		// Only the code travels in the message; the reply data itself is read from RankInfoJson.
		Message msg = Message.obtain();
		msg.what = index;
		myHandler.sendMessage(msg);
	}

	/**
	 * Created when the class is initialised, so it handles messages on that thread's Looper. Codes
	 * 100, 102, 103 and 104 are handled, and any other code is ignored.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				setRankInfo(RankInfoJson);
				break;
			case 102:
				Toast.makeText(GameActivity.instance, "无法连接网络，请检查您的手机设置",
						3000).show();
				break;
			case 103:
				Toast.makeText(GameActivity.instance, "命名错误，请重新命名", 3000)
						.show();
				break;
			case 104:
				Toast.makeText(GameActivity.instance, "昵称内有不文明或非法信息，请重新命名",
						3000).show();
				break;
			}
		}
	};

	private static void setRankInfo(JSONObject rankInfoJson) {

		try {
			// Old rows are removed first. If the JSON fails partway, the rows added so far stay
			// and the rest are skipped.
			rankingList.removeAllViews();
			JSONObject myInfo = rankInfoJson.getJSONObject("my");
			System.out.println("myInfo = " + myInfo.toString());
			JSONArray listInfo = rankInfoJson.getJSONArray("list");
			System.out.println("listInfo = " + listInfo.toString());

			// The server's name is saved as the player's rank name, so the next open() sends it.
			nameStr = myInfo.getString("name");
			GameState.setRankName(nameStr);
			nameLable.setText(nameStr);
			myRanking.setText("我的排名：" + myInfo.getString("rank"));
			myPd.setText("我的繁荣度：" + String.valueOf(getProsperityDegree()));
			for (int i = 0; i < listInfo.length(); i++) {

				View itemView = Game.instance.inflate(R.layout.ranking_item);
				TextView rankingNum = (TextView) itemView
						.findViewById(R.id.rankingnum);

				ImageView rankingnumImg = (ImageView) itemView
						.findViewById(R.id.rankingnumImg);

				TextView name = (TextView) itemView.findViewById(R.id.name);
				TextView fanrongNum = (TextView) itemView
						.findViewById(R.id.fanrongnum);
				ImageView vipLv = (ImageView) itemView.findViewById(R.id.viplv);

				JSONObject tempInfo = listInfo.getJSONObject(i);

				// The first three places show a medal image instead of a number. From the fourth
				// place on, the number is i + 1, so index 3 shows 4.
				if (i == 0) {
					rankingNum.setVisibility(View.GONE);
					rankingnumImg.setImageResource(R.drawable.ranking9);
				} else if (i == 1) {
					rankingNum.setVisibility(View.GONE);
					rankingnumImg.setImageResource(R.drawable.ranking10);
				} else if (i == 2) {
					rankingNum.setVisibility(View.GONE);
					rankingnumImg.setImageResource(R.drawable.ranking11);
				} else {
					rankingNum.setText(String.valueOf((i + 1)));
					rankingnumImg.setVisibility(View.GONE);
				}

				name.setText(tempInfo.getString("name"));
				fanrongNum.setText(String.valueOf(tempInfo.getInt("score")));

				// VIP values 2 and 12 share the top badge and 1 gets the lower one; any other
				// value hides the badge.
				if (tempInfo.getInt("vip") == 2
						|| tempInfo.getInt("vip") == 12) {
					vipLv.setImageResource(R.drawable.viplv2);
				} else if (tempInfo.getInt("vip") == 1) {
					vipLv.setImageResource(R.drawable.viplv1);
				} else {
					vipLv.setVisibility(View.GONE);
				}
				rankingList.addView(itemView);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
