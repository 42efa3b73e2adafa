/*
 * Flutter host activity that answers a single method channel from Dart. Through it, Dart can start
 * and authenticate the call SDK, place, accept, end and look up one-to-one voice calls, re-save a
 * photo upright according to its EXIF orientation, and turn intent: URLs into data or store links.
 * configureFlutterEngine creates the channel, and the call listeners push
 * "sendbird_call_connected" and "sendbird_call_end" through it. The field activeCall is the only
 * call state shared by the handlers. Dial, lookup and incoming rings set it, while ending a call
 * clears it.
 */
package com.zaldano;

import maps.MapsInitializer;
import maps.MapsSdkInitializedCallback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import app.calls2.PushTokenType;

import calls.AcceptParams;
import call.sdk.AuthenticateParams;
import call.sdk.CallConfig;
import call.sdk.CallResult;
import call.sdk.CallSdk;
import calls.DialParams;
import calls.DirectCall;
import calls.Invitation;
import calls.User;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.UUID;
import java.util.logging.Logger;

import handlers.AuthenticateHandler;
import handlers.CallListener;
import handlers.DialHandler;
import handlers.DirectCallListener;

public class MainActivity extends FlutterFragmentActivity implements MapsSdkInitializedCallback {
  /**
   * Assigned in configureFlutterEngine. Call listeners use it to send events to Dart, so it must
   * exist before any call event fires.
   */
  MethodChannel channel;
  final Logger logger = Logger.getLogger(MainActivity.class.toString());
  /**
   * Passed to CallSdk.init both at engine setup and on "sendbirdInit".
   */
  private final String appId = "YOUR_SENDBIRD_APP_ID";
  private final String callTag = "APP_CALL";
  /**
   * Only one call is tracked at a time. handleSendbirdCall, handleGetCall and onRinging each
   * replace it, and accept and end act on whatever it holds.
   */
  private DirectCall activeCall;

  private void resolveAppUrl(String url, MethodChannel.Result result) {
    try {
      Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      result.success(intent.getDataString());
    } catch (URISyntaxException | ActivityNotFoundException ex) {
      result.notImplemented();
    }
  }

  private void resolveMarketUrl(String url, MethodChannel.Result result) {
    try {
      Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      String appPackage = intent.getPackage();
      Intent marketIntent = new Intent(
              Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + appPackage));
      result.success(marketIntent.getDataString());
    } catch (URISyntaxException | ActivityNotFoundException ex) {
      result.notImplemented();
    }
  }

  /**
   * Looks the call up by "call_id" and always overwrites activeCall, so a miss also sets it to
   * null. The reply is true only when a call was found.
   */
  private void handleGetCall(MethodCall call, MethodChannel.Result result) {
    boolean hasCall = false;
    String callId = call.argument("call_id");
    activeCall = CallSdk.getCall(callId);
    if (activeCall != null) {
      hasCall = true;
      Log.d("Calls", "getSendbirdCall!!");
      Log.d("Calls", activeCall.getCallId());
    }
    result.success(hasCall);
  }

  /**
   * Draws the whole bitmap into a new one through the rotation matrix, with filtering on. For 90
   * and 270 degrees, width and height swap.
   */
  private Bitmap rotateBitmap(Bitmap bitmap, Float angle) {
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * Routes each Dart method name to its handler. Each handler replies through the same Result
   * object, sometimes later from an SDK callback.
   */
  private void handleChannel(MethodChannel channel){
    channel.setMethodCallHandler(
            (call, result) -> {
              logger.warning("event!! --> " + call.method);
              switch (call.method) {
                case "sendbirdInit" : {
                  handleSendbirdInit(call, result);
                  break;
                }
                case "sendbirdCallCancel" : {
                  handleEndCall(result);
                  break;
                }
                case "sendbirdCall" : {
                  handleSendbirdCall(call, result);
                  break;
                }
                case "sendbirdCallAccept" : {
                  handleAcceptCall(call, result);
                  break;
                }
                case "getSendbirdCall" : {
                  handleGetCall(call, result);
                  break;
                }
                case "rotateImage": {
                  handleRotateImage(call, result);
                  break;
                }
                case "getAppUrl": {
                  String url = call.argument("url");
                  resolveAppUrl(url, result);
                  break;
                }
                case "getMarketUrl": {
                  String url = call.argument("url");
                  resolveMarketUrl(url, result);
                  break;
                }
              }
            });
  }

  /**
   * Reads the EXIF orientation, decodes the image as ARGB_8888, turns it by 90, 180 or 270
   * degrees, and writes it back over the same path as JPEG at quality 100. Any other orientation
   * value, mirrored ones included, is written unturned. The reply is the file path.
   */
  private void handleRotateImage(MethodCall call, MethodChannel.Result result) {
    String path = call.argument("path");
    // Decides whether the result is also added to the device gallery.
    boolean createDeviceFolder =  call.argument("save");
    try {
      ExifInterface exif = new ExifInterface(path);
      int rotationAmount = 0;
      // A missing tag reads as 0, which matches none of the cases, so the image goes to the
      // default branch.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap bmp = BitmapFactory.decodeFile(path, options);
      Bitmap rotatedBitmap;
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotationAmount = 90;
          rotatedBitmap = rotateBitmap(bmp, (float) rotationAmount);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotationAmount = 180;
          rotatedBitmap = rotateBitmap(bmp, (float) rotationAmount);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotationAmount = 270;
          rotatedBitmap = rotateBitmap(bmp, (float) rotationAmount);
          break;
          default:
            rotatedBitmap = bmp;
      }
      // Bitmap.compress writes no EXIF block, so the rewritten file carries no orientation tag and
      // viewers do not turn it a second time.
      File newFile = new File(path);
      FileOutputStream out = new FileOutputStream(newFile);
      rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      out.close();
      if (createDeviceFolder) {
        // Adds the saved file to the MediaStore image collection, using the file name as both
        // title and description.
        MediaStore.Images.Media.insertImage(
                getApplicationContext().getContentResolver(), newFile.getAbsolutePath(), newFile.getName(), newFile.getName());
      }
      result.success(newFile.getPath());
    } catch (IOException e) {
      result.error("error", "IOexception", null);
      e.printStackTrace();
    }
  }

  /**
   * Dials "callee_id" as an audio-only call with a default CallConfig. The Dart result is answered
   * later from DialHandler, not when this method returns.
   */
  private void handleSendbirdCall(MethodCall call, MethodChannel.Result result) {
    String calleeId = call.argument("callee_id");
    DialParams params = new DialParams(calleeId);
    params.setVideoEnabled(false);
    params.setCallConfig(new CallConfig());
    // dial returns the call object straight away, so listeners can be attached before the
    // placement result arrives.
    activeCall = CallSdk.dial(params, new DialHandler() {
      @Override
      public void onResult(DirectCall call, CallResult e) {
        if (e == null) {
          // call is placed
          result.success(true);
        } else {
          result.error("error", e.getMessage(), null);
        }
      }
    });
    // Listeners on the dialled call. onConnected replaces activeCall with the connected call.
    // onEnded clears it and tells Dart "sendbird_call_end". A refused dial gives no call, and its
    // error reaches the handler above.
    if (activeCall != null) activeCall.addListener(new DirectCallListener() {
      @Override
      public void onEstablished(DirectCall call) {
        Log.d("Calls", "onEstablished");
      }

      @Override
      public void onConnected(DirectCall call) {
        activeCall = call;
        channel.invokeMethod("sendbird_call_connected",true);
      }

      @Override
      public void onEnded(DirectCall call) {
        activeCall=null;
        channel.invokeMethod("sendbird_call_end",true);
      }
    });
  }

  /**
   * Accepts whatever activeCall holds, with default parameters. The reply is true as soon as
   * accept is requested, without waiting for the call to connect.
   */
  private void handleAcceptCall(MethodCall call, MethodChannel.Result result) {
    Log.d("Calls", "sendbirdCallAccept");
    boolean accept = false;
    if (activeCall != null) {
      Log.d("Calls", "111");
      activeCall.accept(new AcceptParams());
      accept = true;
    } else {
      Log.d("Calls", "222");
    }
    result.success(accept);
  }

  /**
   * Clears activeCall at once, without waiting for onEnded. The reply is false when there is no
   * call to end.
   */
  private void handleEndCall(MethodChannel.Result result) {
    if (activeCall != null) {
      Log.d("Calls", activeCall.toString());
      activeCall.end();
      activeCall = null;
      result.success(true);
    } else {
      result.success(false);
    }
  }

  /**
   * Initialises the SDK and, only if that succeeds, registers a ring listener under a new random
   * key. Each run adds one more listener. Authentication then runs in either case. On success, the
   * FCM VoIP push token is registered and Dart gets true without waiting for that registration.
   */
  private void handleSendbirdInit(MethodCall call, MethodChannel.Result result) {
    Log.d("Calls", "sendbirdInit");
    String userId = call.argument("userId");
    Log.d("Calls", userId);
    String accessToken = call.argument("accessToken");
    String pushToken = call.argument("pushToken");
    CallSdk.setLoggerLevel(3);
    boolean success = CallSdk.init(getApplicationContext(), appId);
    if (success) {
      String handler = UUID.randomUUID().toString();
      CallSdk.addListener(handler, new CallListener() {
        @Override
        public void onRinging(DirectCall call) {
          Log.d("Calls", "onRinging");
          // Storing the ringing call here is what lets a later "sendbirdCallAccept" answer it.
          activeCall = call;
          activeCall.addListener(new DirectCallListener() {
            @Override
            public void onEnded(DirectCall directCall) {
              Log.d("Calls", "onEstablished");
              activeCall=null;
              channel.invokeMethod("sendbird_call_end",true);
            }
            @Override
            public void onConnected(DirectCall directCall) {
              Log.d("Calls", "onConnected");
            }
            @Override
            public void onReconnected(DirectCall directCall) {
              Log.d("Calls", "onReconnected");
            }
          });
        }

        @Override
        public void onInvitationReceived(Invitation invitation) {
          Log.d("Calls", "onInvitationReceived");
        }
      });
    }
    AuthenticateParams authParams = new AuthenticateParams(userId).setAccessToken(accessToken);

    CallSdk.authenticate(authParams, new AuthenticateHandler() {
      @Override
      public void onResult(User user, CallResult e) {
        if (e == null) {
          // The push registration outcome is only logged and is not reported to Dart.
          CallSdk.registerPushToken(pushToken, PushTokenType.FCM_VOIP, false, this::logPushTokenResult);
          result.success(true);
        } else {
          Log.e("Calls", "????");
          result.error("error", e.getMessage(), null);
        }
      }
      // Logs only whether an error occurred. The error text itself is not included.
      private void logPushTokenResult(CallResult e) {
        Log.i("Calls",e != null ? "[PushUtils] registerPushToken() => e: " : "[PushUtils] registerPushToken() => OK");
      }
    });
  }

  /**
   * Sets up the call SDK, Flutter plugins, the maps renderer (reported back through
   * onMapsSdkInitialized), the native view factory under "plugin/native_widget", and finally the
   * channel with its handlers.
   */
  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    CallSdk.init(getApplicationContext(), appId);
    super.configureFlutterEngine(flutterEngine);
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
    flutterEngine
            .getPlatformViewsController()
            .getRegistry()
            .registerViewFactory("plugin/native_widget", new NativeTextViewFactory());
    channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "deeplink.app.example/channel");
    handleChannel(channel);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Logs which renderer the maps SDK chose. A null renderer is ignored.
   */
  @Override
  public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
    if (renderer == null) {
      return;
    }
    switch (renderer) {
      case LATEST:
        Log.d("NewRendererLog", "The latest version of the renderer is used.");
        break;
      case LEGACY:
        Log.d("NewRendererLog", "The legacy version of the renderer is used.");
        break;
    }
  }


  /**
   * setIntent makes later getIntent calls return this newest intent instead of the one that
   * launched the activity.
   */
  @Override
  protected void onNewIntent(@NonNull Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
}
