/*
 * Hosts the game as a fullscreen portrait activity whose content view is a single GameView,
 * keeping itself and that view in static fields that other code reaches through getInstance. Each
 * lifecycle callback records a step number in lifecycleState and forwards to the CallbackHolder
 * singleton. Key and touch input goes to TouchHandler unless inputShown is set. onCreate builds
 * the handler that sendMessage uses, and on its first run in the process it also loads version and
 * channel settings from string resources in loadConfig.
 */
package xc.yi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import unnamed.CallbackHolder;
import unnamed.DeviceInfo;
import unnamed.ExitCancelListener;
import unnamed.ExitConfirmListener;
import unnamed.GameView;
import unnamed.MessageHandlerCallback;
import unnamed.TouchHandler;

public class XiyouActivity extends Activity {
   /**
    * These four fields are filled by loadConfig from string resources and device info, with
    * fallbacks when parsing fails.
    */
   public static String unionId;
   public static short versionCode;
   public static String versionTag;
   public static byte sdkVersion;
   /**
    * Created in onCreate with a MessageHandlerCallback; sendMessage relies on onCreate having run.
    */
   public Handler handler = null;
   public Object lock = new Object();
   public static XiyouActivity instance;
   public static GameView gameView;
   /**
    * Static, so it survives activity recreation in the same process; after the first run, onCreate
    * skips layout setup and loadConfig.
    */
   public static boolean initialized = false;
   public final int touchIntervalMs = 50;
   public long lastTouchTime = 0L;
   public static boolean inputShown = false;
   public static boolean exitDialogShown = false;
   /**
    * Set by the lifecycle callbacks: 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6
    * restarted.
    */
   public static byte lifecycleState;

   public static XiyouActivity getInstance() {
      return instance;
   }

   /**
    * Opens the URL in an external viewer, then finishes the activity, stops the game view and
    * exits the process; failures are only printed.
    */
   public static final void openUrl(String url) {
      try {
         Uri uri = Uri.parse(url);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         getInstance().getApplicationContext().startActivity(intent);
         getInstance().finish();
         GameView.stop();
         System.exit(0);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static boolean isUnionIdValid() {
      // Parses unionId as a decimal integer; 90000 and above count as valid, and loadConfig's
      // fallback is exactly 90000.
      return Integer.parseInt(unionId) >= 90000;
   }

   public void showExitDialog() {
      // exitDialogShown stops repeated calls from stacking dialogs; the buttons get
      // ExitConfirmListener and ExitCancelListener.
      if (!exitDialogShown) {
         (new AlertDialog.Builder(this)).setTitle("您确定要退出游戏吗?").setMessage("下次上线记得到NPC处领取离线经验哦!").setPositiveButton("确定", new ExitConfirmListener()).setNegativeButton("返回", new ExitCancelListener()).create().show();
         exitDialogShown = true;
      }

   }

   public static void noop() {
   }

   public void sendMessage(int what, Object obj) {
      Message message = new Message();
      message.obj = obj;
      message.what = what;
      this.handler.sendMessage(message);
   }

   public void sendStatus(String status, int code) {
      // Posts the status text as message 3; the code argument is not passed on.
      this.sendMessage(3, status);
   }

   public final void loadConfig() {
      try {
         // A versionCode string that is missing, non-numeric or out of short range falls back to
         // 100.
         versionCode = Short.parseShort(this.getString(R.string.versionCode));
      } catch (Exception e) {
         versionCode = 100;
         e.printStackTrace();
      }

      String tag = DeviceInfo.getProduct() + "/ver:" + DeviceInfo.getRelease();
      versionTag = tag;
      // Keeps at most the first 20 characters of the product/release tag.
      if (tag == null) {
         versionTag = "None";
      } else if (tag.length() >= 20) {
         versionTag = versionTag.substring(0, 20);
      }

      unionId = this.getString(R.string.unionID);

      try {
         unionId = this.getString(R.string.unionID);
      } catch (Exception e) {
         unionId = "90000";
      }

      try {
         // The sdk string must parse as a byte (-128..127); otherwise 90 is used.
         sdkVersion = Byte.parseByte(this.getString(R.string.sdk));
      } catch (Exception e) {
         sdkVersion = 90;
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      CallbackHolder.getInstance().onActivityResult(this, requestCode, resultCode, data);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      try {
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         System.out.println("onCreate  " + initialized);
         CallbackHolder.getInstance().onCreate(this, savedInstanceState);
         instance = this;
         this.handler = new Handler(new MessageHandlerCallback());
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         // On recreation after the first run only a new GameView is made; onResume then sets it as
         // the content view.
         if (initialized) {
            gameView = new GameView(this);
            return;
         }

         gameView = new GameView(this);
         // First run: the view gets 1024x1024 layout params and becomes the content view, and
         // settings load before lifecycleState marks creation.
         ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1024, 1024);
         gameView.setLayoutParams(params);
         this.setContentView(gameView);
         initialized = true;
         this.loadConfig();
         lifecycleState = 1;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      CallbackHolder.getInstance().onDestroy(this);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (CallbackHolder.getInstance().handleKeyDown(this, keyCode, event)) {
         return true;
      } else {
         // CallbackHolder sees keys first; while the input view is shown, keys are consumed
         // instead of reaching the game.
         return inputShown ? true : TouchHandler.handleKeyDown(gameView, keyCode, event);
      }
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      return inputShown ? true : TouchHandler.handleKeyUp(gameView, keyCode, event);
   }

   @Override
   public void onPause() {
      super.onPause();
      lifecycleState = 4;
      System.out.println("onPause");
      CallbackHolder.getInstance().onPause(this);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      CallbackHolder.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public void onRestart() {
      super.onRestart();
      lifecycleState = 6;
      System.out.println("onRestart");
      CallbackHolder.getInstance().onRestart(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Reattaches the GameView and clears inputShown, so resuming always returns from the input
      // view to the game.
      this.setContentView(gameView);
      inputShown = false;
      lifecycleState = 3;
      System.out.println("onResume");
      CallbackHolder.getInstance().onResume(this);
   }

   @Override
   public void onStart() {
      super.onStart();
      lifecycleState = 2;
      System.out.println("onStart");
      CallbackHolder.getInstance().onStart(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      lifecycleState = 5;
      System.out.println("onStop");
      CallbackHolder.getInstance().onStop(this);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // While the input view is shown, touches get the default Activity handling instead of the
      // game's.
      if (inputShown) {
         return super.onTouchEvent(event);
      }

      // Drop moves arriving less than 50 ms after the last handled event; presses and releases
      // always pass.
      long now = System.currentTimeMillis();
      if (event.getAction() == MotionEvent.ACTION_MOVE && now - this.lastTouchTime < touchIntervalMs) {
         return false;
      }

      this.lastTouchTime = now;
      return TouchHandler.handleTouch(gameView, event);
   }

}
