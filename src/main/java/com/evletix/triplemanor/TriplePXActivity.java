/*
 * Main game screen. It hosts the Panel, the background music and a shop dialog backed by a grid of
 * items. Coins are split into locally earned points, persisted through MenuActivity's static
 * preferences, and server points, received through the UpdatePointsNotifier callbacks. The Menu
 * key toggles pause and the Back key toggles the exit prompt, with the more-games button hidden
 * while either is shown. The game is saved on pause, on stop and on Home, and reloaded on resume.
 */
package com.evletix.triplemanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evletix.cheatyoureyes.AppConnect;
import com.evletix.cheatyoureyes.UpdatePointsNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏主界面
 */
public class TriplePXActivity extends Activity implements UpdatePointsNotifier{

	/**
	 * 提示信息
	 */
	public static Toast toast;

	/**
	 * 当前面板
	 */
	Panel panel = null;

	/**
	 * 商品图标索引
	 */
	int[] itemImages = { R.drawable.level0type1, R.drawable.level0type2,
			R.drawable.level3type1, R.drawable.level4type1,
			R.drawable.level5type1, R.drawable.level6type1,
			R.drawable.level7type1, R.drawable.level3type3,
			R.drawable.level4type3 };

	/**
	 * 商品名字
	 */
	String[] itemNames = { "万能水晶\n(-100)", "炸弹\n(-20)", "大树\n(-20)", "茅草屋\n(-20)",
			"木屋\n(-20)", "瓦房\n(-20)", "楼房\n(-20)", "黑白塔楼\n(-20)", "彩色塔楼\n(-80)" };

	/**
	 * 商品价格
	 */
	int[] itemPrices = { 40, 30, 20, 30, 30, 30, 30, 30 };

	/**
	 * 游戏音乐
	 */
	private MediaPlayer bgMusic;

	/**
	 * 金币数量文本
	 */
	TextView pointsText;
	/**
	 * Shop dialog built in initViews around dialogView, which holds the grid, the coin text and
	 * the app store icon.
	 */
	AlertDialog dialog;
	View dialogView;

	//游戏赠送的金币数量
	static int localPoints = 0;
	//游戏商店中金币数量
	static int serverPoints = 0;

	/**
	 * Read once when the class loads.
	 */
	static String storageState = Environment.getExternalStorageState();

	//金币不足时的提示
	static String insufficientPointsText = "金币不足，请继续努力合并出宝箱哦！";
	
	/**
	 * 应用商店图标
	 */
	private ImageView appStoreImage;
	private GridView gridView;

	/**
	 * 更多游戏按钮
	 */
	static Button moreGameButton;


	/**
	 * 构建Adapter
	 * 
	 * @param name
	 * @param img
	 * @return SimpleAdapter
	 */
	private SimpleAdapter buildAdapter(String[] name, int[] img) {
		// Items are paired by index, so img must have at least as many entries as name.
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < name.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", img[i]);
			map.put("itemText", name[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data, R.layout.item_menu,
				new String[] { "itemImage", "itemText" }, new int[] {
				R.id.item_image, R.id.item_text });
	}

	/**
	 *增加金币
	 */
	public static void addPoints(int points){
		// Static so other classes can credit coins. It needs MenuActivity.prefEditor, which is set
		// in MenuActivity.onCreate.
		localPoints += points;
		
		MenuActivity.prefEditor.putInt("local_points", localPoints).commit();
	}
	
	/**
	 * 扣除金币
	 */
	public void deductPoints(int points){
		// Clamped at zero: for example, 30 minus 40 leaves 0, not -10.
		localPoints -= points;
		if(localPoints<0) localPoints = 0;
		MenuActivity.prefEditor.putInt("local_points", localPoints).commit();
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		dialogView = View.inflate(this, R.layout.gridview_tools, null);
		pointsText = (TextView) dialogView.findViewById(R.id.pointstv);
		
		// Fallback when the menu activity's preferences were never initialised.
		if(MenuActivity.prefs==null)
			MenuActivity.prefs = getSharedPreferences("preference", MODE_PRIVATE);
		
		localPoints = MenuActivity.prefs.getInt("local_points", 0);
		
		// Shows the sum using the last serverPoints received, which may be 0 before any callback
		// has arrived.
		pointsText.setText(String.valueOf(localPoints + serverPoints));

		appStoreImage = (ImageView) dialogView.findViewById(R.id.appstoreiv);
		// The icon is hidden, not removed, so its click listener stays attached.
		if(!AppGlobals.enabled){
			appStoreImage.setVisibility(View.INVISIBLE);
		}
		appStoreImage.setOnClickListener(new OffersClickListener(this));

		// 工具对话框
		dialog = new AlertDialog.Builder(this).create();

		dialog.setView(dialogView);
		// 处理对话框监听器
		dialog.setOnKeyListener(new BackKeyListener(this));

		gridView = (GridView) dialogView.findViewById(R.id.gridview);
		gridView.setAdapter(buildAdapter(itemNames, itemImages));
		gridView.setOnItemClickListener(new ShopItemClickListener(this));

	}

	/**
	 * 检查是否有可用网络连接
	 * @return  是否有可用网络连接
	 */
	final boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo()!=null) {
			return connectivityManager.getActiveNetworkInfo().isAvailable();
		}else{
			return false;
		}
	}
	
	/**
	 * 播放音乐
	 */
	public final void playMusic() {
		if(MenuActivity.musicOn) bgMusic.start();
	}

	/**
	 *支付金币
	 */
	public void spendServerPoints(int amount) {
		// This activity is passed to AppConnect as the callback for the result.
		AppConnect.getInstance(this).spendPoints(amount, this);
	}

	/**
	 * 初始化音乐
	 * @param  context  上下文对象
	 */
	public void initMusic(Context context) {
		bgMusic = MediaPlayer.create(context, R.raw.background);
		bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
		bgMusic.setLooping(true);
	}

	/**
	 * 停止播放音乐
	 */
	public final void stopMusic() {
		// After release the player cannot be restarted, so this is called only from onDestroy.
		bgMusic.stop();
		bgMusic.release();
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {	
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Only the total is stored. pointsText is not updated here.
		serverPoints = pointTotal;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// AppConnect is set up before anything else in the activity uses it.
		AppConnect.getInstance(this);

		panel = (Panel) findViewById(R.id.panel);

		toast = new Toast(this);
		toast.setGravity(Gravity.BOTTOM, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);

		// 单击更多游戏触发的事件
		moreGameButton = (Button) findViewById(R.id.moregamebt);
		moreGameButton.setBackgroundResource(R.drawable.moregamescn);
		moreGameButton
		.setOnClickListener(new ShowDialogClickListener(this));

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 初始化音乐
		initMusic(this);
		
		// initMusic must run first, since playMusic uses bgMusic.
		playMusic();

		// 初始化视图
		initViews();
		
	}

	@Override
	protected void onDestroy() {
		// The AppConnect instance is closed only when a network is available. The music is stopped
		// in every case.
		if (this.isNetworkAvailable()) {
			AppConnect.getInstance(this).close();
		}
		stopMusic();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		bgMusic.pause();
		// Progress is saved whenever the screen leaves the foreground.
		panel.saveGame();

		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		toast.cancel();
		boolean result = false;
		
		if(keyCode==KeyEvent.KEYCODE_MENU){
			result = true;
			toast.cancel();
			// The exit prompt is dismissed before the pause state is toggled, so the two overlays
			// never show together.
			if(panel.getExit()){
				panel.toggleExit();
			}
			panel.togglePaused();
			
			if(panel.getPaused()){
				moreGameButton.setVisibility(View.INVISIBLE);
			}else{
				moreGameButton.setVisibility(View.VISIBLE);
			}
			
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			result = true;
			toast.cancel();
			// While paused, Back only resumes the game and does not open the exit prompt.
			if(panel.getPaused()){
				panel.togglePaused();
				moreGameButton.setVisibility(View.VISIBLE);
				return result;
			}
			
			// The button's visibility is set from the state before the toggle. For example, if
			// exit is currently off, the button is hidden and the exit prompt then turns on.
			if(panel.getExit()){
				moreGameButton.setVisibility(View.VISIBLE);
			}else{
				moreGameButton.setVisibility(View.INVISIBLE);
			}
			panel.toggleExit();
		}else if(keyCode==KeyEvent.KEYCODE_HOME){
			result = true;
			panel.saveGame();
		}
		return result;
	}

	@Override
	protected void onResume() {
		if (this.isNetworkAvailable()) {
			// Requests a fresh point total, which arrives through getUpdatePoints.
			AppConnect.getInstance(this).getPoints(this);
		}
		playMusic();
		// The saved game is restored on every resume.
		panel.loadGame();
		super.onResume();
	}

	@Override
	protected void onStop() {
		panel.saveGame();
		super.onStop();
	}
	
}
