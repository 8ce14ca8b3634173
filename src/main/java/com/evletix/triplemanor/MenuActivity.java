/*
 * Start menu that owns the background music, the saved-game check and startup checks against the
 * server. onCreate sets the shared screen size and preferences first. It then builds the views,
 * which loads the music setting and may start playback, and checks the installed version, which
 * sets AppGlobals.versionCode for the later update check. After that it checks whether the offer
 * wall is allowed and whether an update exists. The music flag, preferences and editor are static,
 * so the game activity reads them too. The saved game lives in save3.dat and is checked again on
 * every resume.
 */
package com.evletix.triplemanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 菜单界面
 */
public class MenuActivity extends Activity {
	
	//按键按下的时间
	private long lastBackPressTime;
	/**
	 * Created in initMusic, paused in onPause and released in onDestroy.
	 */
	MediaPlayer bgMusic;
	Button newGameButton,continueButton,tutorialButton;
	ImageView soundImage;
	
	/**
	 * Static so TriplePXActivity.playMusic follows the same setting. prefs and prefEditor are
	 * assigned in onCreate and are used by the game activity to store points.
	 */
	public static boolean musicOn;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefEditor;
	
	HttpFetcher fetcher;
	
	/**
	 * Read once when the class loads, so a later mount or unmount is not seen by
	 * checkUpdateOnStart.
	 */
	private static String storageState = Environment.getExternalStorageState();
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		
		newGameButton = (Button)this.findViewById(R.id.newgame_bt);
		continueButton = (Button)this.findViewById(R.id.continuelastgame_bt);
		tutorialButton = (Button)this.findViewById(R.id.tutorial_bt);
		soundImage = (ImageView)this.findViewById(R.id.sound_iv);

		// The player must exist before playMusic is called, and musicOn must be loaded before it,
		// because playMusic tests the flag.
		initMusic(this);
		musicOn = loadMusicSetting();
		if(musicOn){
			soundImage.setImageResource(R.drawable.music_on_1);
			playMusic();
		}else{
			soundImage.setImageResource(R.drawable.music_off_1);
		}
		
		newGameButton.setOnClickListener(new ConfirmStartListener(this));
		continueButton.setOnClickListener(new StartGameListener(this));
		tutorialButton.setOnClickListener(new GuideListener(this));
		soundImage.setOnClickListener(new MusicToggleListener(this));
		
		if(!hasSavedGame()){
			continueButton.setClickable(false);
			continueButton.setBackgroundResource(R.drawable.continuelastgamecn_prs);
		}
	}

	/**
	 * 检查更新，有新版本时提示升级
	 */
	private void checkUpdate(boolean fromStart) {
		fetcher = new HttpFetcher();
		
		String gotVersion = fetcher.fetchContent(AppGlobals.serverAddress + "/html/sf/tmversion_all.txt");
		// An unparseable reply becomes Integer.MIN_VALUE, which never exceeds versionCode, so no
		// dialog is shown. A reply of "5" against versionCode 4 shows it.
		if(parseNumber(gotVersion)>AppGlobals.versionCode){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("软件升级")
				.setMessage("发现新版本，建议立即更新使用！")
				.setPositiveButton("更新", new UpdateConfirmListener(this)).setNegativeButton("取消", new DialogDismissListener(this));
			builder.create().show();
		}
	}

	/**
	 * 开始时检查更新
	 */
	private void checkUpdateOnStart() {
		if(this.isNetworkAvailable()){
			// The update check runs only when a network is available and external storage was
			// mounted at class load.
			if(storageState.equals(android.os.Environment.MEDIA_MOUNTED)){
				this.checkUpdate(true);
			}
		}
	}

	/**
	 * 检查是否允许Waps
	 */
	private void checkWapsAllowed() {
		// Once the flag is true, either from preferences or from the server, it persists and no
		// further request is made.
		if(!AppGlobals.enabled){
			AppGlobals.enabled = prefs.getBoolean("waps_allowed", false);
			
			if(!AppGlobals.enabled&&this.isNetworkAvailable()){
				fetcher = new HttpFetcher();
				
				String gotAllowed = fetcher.fetchContent(AppGlobals.serverAddress + "/html/sf/tm_waps_allowed.txt");
				// Any positive number enables the flag. For example, "1" enables it, while "0" or
				// text that is not a number leaves it off.
				if(parseNumber(gotAllowed)>0){
					AppGlobals.enabled = true;
					prefEditor.putBoolean("waps_allowed", true).commit();
				}
			}
		}
	}

	/**
	 * 解析服务器返回的数字，无法解析时返回最小值
	 */
	private static int parseNumber(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * 检查是否有可用网络连接
	 * @return  是否有可用网络连接
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null, so this returns false.
		if (connectivityManager.getActiveNetworkInfo()!=null) {
			return connectivityManager.getActiveNetworkInfo().isAvailable();
		}else{
			return false;
		}
	}

	/**
	 * 检查版本
	 */
	private void checkAppVersion(){
		try{
			//获取工程版本号
			AppGlobals.versionCode = getPackageManager().getPackageInfo("com.evletix.triplemanor", 0).versionCode;
			// Runs once per new version: on first install the stored value defaults to 0, and it
			// is overwritten below.
			if(AppGlobals.versionCode>prefs.getInt("app_version", 0)){
				this.showUpdateNotice();
				if(!hasShortcut()){
					this.createShortcut();
				}
				prefEditor.putInt("app_version", AppGlobals.versionCode).commit();
			}
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 显示充新内容
	 */
	private void showUpdateNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(AppGlobals.version);
		builder.setMessage(AppGlobals.updateNotes);
		builder.setPositiveButton("我知道了", new MenuDismissListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 检查是否已有快捷方式
	 * @return 是否已有快捷方式
	 */
	private boolean hasShortcut(){
		boolean result = false;
		String url="content://com.android.launcher.settings/favorites?notify=true";
		
		ContentResolver resolver = this.getContentResolver();
		// Asks the launcher's favorites provider for an entry titled with the app name. A null
		// cursor counts as no shortcut.
		Cursor cursor = resolver.query(Uri.parse(url), new String[] { "title","iconResource" }, "title=?", new String[] { getString(R.string.app_name).trim() }, null);
		if (cursor != null && cursor.getCount() > 0) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * 创建桌面快捷方式
	 */
	private void createShortcut(){
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// Asks the launcher not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);  

		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The shortcut relaunches this menu activity.
		intent.setClassName(this, this.getClass().getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// 发送广播
		this.sendBroadcast(shortcut);
	}
	
	/**
	 * 初始化音乐
	 * @param context  上下文对象
	 */
	public void initMusic(Context context){
		bgMusic = MediaPlayer.create(context, R.raw.background);
		bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
		bgMusic.setLooping(true);
	}
	
	/**
	 * 保存音乐设置
	 * @param v  音乐是否开启
	 */
	public void saveMusicSetting(boolean v) {
		// The setting is stored as one character: "e" for on, "d" for off.
		String vol = v? "e":"d";
		try {
			OutputStreamWriter os = new OutputStreamWriter(this.openFileOutput("settings.dat", MODE_PRIVATE));
			os.write(vol);
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否有保存的游戏
	 * @return  是否有保存的游戏
	 */
	public boolean hasSavedGame(){
		boolean result=false;
		String s = null;
		try {
			InputStreamReader is = new InputStreamReader(this.openFileInput("save3.dat"));
			// At most 152 chars are read, and the String is always 152 long, with unread chars
			// left as '\0', so substring(0, 2) cannot fail.
			char[] data = new char[152];
			is.read(data);
			is.close();
			s = new String(data);
			if(s==null) return false;
			
			// "nn" is the marker that clearSavedGame writes.
			if(s.substring(0, 2).equals("nn")) return false;
			
			String[] tilesInfo = s.split("ee");
			
			// A valid save splits on "ee" into exactly 38 parts. Anything else is replaced with
			// the "nn" marker, so it will not be offered again.
			if(tilesInfo.length==38){
				result = true;
			}else{
				clearSavedGame();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 清除保存的游戏进度
	 */
	public void clearSavedGame(){
		try {
			OutputStreamWriter os = new OutputStreamWriter(this.openFileOutput("save3.dat", MODE_PRIVATE));
			os.write("nn");
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取音乐设置
	 * @return  音乐设置
	 */
	public boolean loadMusicSetting() {
		// If reading fails with an IOException, this default keeps music on.
		String vol = "e";
		try {
			InputStreamReader is = new InputStreamReader(this.openFileInput("settings.dat"));
			
			char[] data = new char[1];
			is.read(data);
			is.close();
			vol = new String(data);
			// Rewrites the file, so any first character other than "e" is saved back as "d".
			saveMusicSetting(vol.equals("e"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// When there is no settings file yet, music defaults to on.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vol.equals("e");
	}
	
	/**
	 * 播放音乐
	 */
	public final void playMusic() {
		if(musicOn) bgMusic.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu);
		
		// The screen size is stored globally before the views are built.
		Display display = getWindowManager().getDefaultDisplay();
		ScreenInfo.width = display.getWidth();  			
		ScreenInfo.height = display.getHeight();
		
		// prefs and prefEditor must be set before checkAppVersion and checkWapsAllowed, which both
		// use them.
		prefs = getSharedPreferences("preference", MODE_PRIVATE);
		prefEditor = prefs.edit();
		
		initViews();
		
		checkAppVersion();

		checkWapsAllowed();
		
		this.checkUpdateOnStart();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second Back within 2000 ms exits. For example, a press at t followed by one at
            // t+1500 finishes the activity, while one at t+2500 only shows the toast again.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(MenuActivity.this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                MenuActivity.this.finish();
            }
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onPause() {
		if (bgMusic.isPlaying()) {
			bgMusic.pause();
		}
		super.onPause();
	}	
	
	@Override
	protected void onResume() {
		// The game may have saved or cleared progress while away, so the Continue button is
		// re-evaluated on every resume.
		if(!this.hasSavedGame()){
			continueButton.setClickable(false);
			continueButton.setBackgroundResource(R.drawable.continuelastgamecn_prs);
		}else{
			continueButton.setClickable(true);
			continueButton.setBackgroundResource(R.drawable.continuelastgamecn);
		}
		
		playMusic();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The player is released here and not in onPause, so onResume can restart it.
		bgMusic.release();
		super.onDestroy();
	}
	
}
