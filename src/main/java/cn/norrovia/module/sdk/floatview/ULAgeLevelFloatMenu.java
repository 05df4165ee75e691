/*
 * Singleton that owns two views: a floating ball added to the activity window through
 * WindowManager, and a full-screen menu panel added to the activity content view. init() stores
 * the context, which must be an Activity, and sets up both views on the UI thread. show() then
 * waits for the activity's window token before adding the ball. A short tap on the ball hides it
 * and opens the panel. A drag moves the ball within the screen, and on release a timer slides it
 * to the nearer side edge. close() removes both views and clears the flags so init() can run
 * again.
 */
package cn.norrovia.module.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norrovia.utils.CPResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ULAgeLevelFloatMenu {

    /**
     * True from show() until ten token attempts fail or close() runs; it stops show() from adding
     * the ball twice.
     */
    public static boolean IS_SHOW_BALL = false;
    private static final String TAG = "ULAgeLevelFloatMenu";
    /**
     * A press released less than 150 ms after its down event counts as a tap, whatever distance it
     * moved.
     */
    private final int TOUCH_TIME_THRESHOLD = 150;// 滑动/悬停判断
    /**
     * Static and written by AnimationTimerTask when it picks a side; hidePop reads it to decide
     * which edge to tuck the ball under.
     */
    private static boolean isNearLeft = true;
    /**
     * Raw screen position of the previous touch event; each move shifts the ball by the difference
     * from it.
     */
    private float mPrevX, mPrevY; //移动前的x,y坐标
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;

    private LayoutParams mLayoutParams;
    private LayoutParams mHalfPopLayoutParams;
    private GetTokenRunnable mGetTokenRunnable;
    private WindowManager mWindowManager;
    private View mPopView;
    private View menuWindow;
    private long lastClickTime;
    private Context mContext;
    /**
     * Display size in pixels, read once in initLayoutParams; the drag clamps and the snap target
     * are computed from these.
     */
    private int mWidth;
    private int mHeight;
    private Timer mAnimationTimer;
    private AnimationTimerTask mAnimationTask;
    private int mAnimationPeriodTime = 16;

    private long mLastTouchDownTime;
    private float stickRightWidth;
    /**
     * Created with no looper argument, so it binds to the Looper of the thread that first calls
     * getInstance(), which therefore must have one. show() and the snap animation post their work
     * here.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set true in init() before the UI-thread setup runs, so a second init() while the first is
     * still pending returns early.
     */
    private boolean isInitialize = false;


    private static ULAgeLevelFloatMenu instance;

    private ULAgeLevelFloatMenu() {
    }

    public static ULAgeLevelFloatMenu getInstance() {
        if (instance == null) {
            synchronized (ULAgeLevelFloatMenu.class) {
                if (instance == null) {
                    instance = new ULAgeLevelFloatMenu();
                }
            }
        }
        return instance;
    }

    /**
     * The context is cast to Activity here and in later methods, so passing any other Context
     * throws ClassCastException.
     */
    public void init(Context context, ULAgeLevelFloatConfig config) {
        if (isInit()) return;
        if (context == null) {
            Log.e(TAG, "init: context can not be null");
            return;
        }
        if (config == null) {
            Log.e(TAG, "init: config can not be null");
            return;
        }
        mContext = context;
        ULAgeLevelFloatLog.setDebug(config.isDebug());
        setInit(true);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ULAgeLevelFloatLog.i(TAG, "init");
                // The order matters: initDrag attaches its listener to mPopView, so the view must
                // be inflated first. The window manager and layout params must exist before show()
                // can add the ball.
                initView();
                initWindowManager();
                initLayoutParams();
                initDrag();

                createMenuWindow(context, config);
            }
        });
    }

    private boolean isInit() {
        return isInitialize;
    }

    private void setInit(boolean isInitialize) {
        this.isInitialize = isInitialize;
    }

    /**
     * 创建菜单窗口
     */
    private void createMenuWindow(Context context, ULAgeLevelFloatConfig config) {

        Activity activity = (Activity) context;


        // The layout and view ids are looked up by resource name at runtime through
        // CPResourceUtil.
        menuWindow = activity.getLayoutInflater().inflate(CPResourceUtil.getLayoutId(context, "ul_age_level_float_window_layout"), null);
        // mutate() gives this view its own drawable state, so setting alpha to 0 does not make
        // other views sharing the same background resource transparent.
        menuWindow.getBackground().mutate().setAlpha(0);
        RelativeLayout floatWindowParent = menuWindow.findViewById(CPResourceUtil.getId(context, "ul_float_window_parent"));

        //关闭按钮
        ImageView closeImage = menuWindow.findViewById(CPResourceUtil.getId(context, "ul_age_level_close_image"));
        // Closing the panel restores the ball, which a tap had hidden.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuWindow(activity);
                display();
            }
        });


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//第二个参数为高度
        activity.addContentView(menuWindow, params);
        // The panel is added at once but stays GONE until a tap shows it, so it already exists
        // when showMenuWindow runs.
        menuWindow.setVisibility(View.GONE);
    }

    private void initView() {
        mPopView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(CPResourceUtil.getLayoutId(mContext, "ul_age_level_float_view_layout"), null);
    }

    private void initWindowManager() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams() {
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        // TYPE_APPLICATION_ATTACHED_DIALOG needs the activity window's token, which
        // GetTokenRunnable fills in before addView. NOT_FOCUSABLE leaves key input to the game.
        // NO_LIMITS lets the window sit partly off screen, as hidePop's negative x needs.
        mLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.x = 0;
        // The ball starts at the left edge, one third down the screen; for example, a height of
        // 1920 gives y = 640.
        mLayoutParams.y = mContext.getResources().getDisplayMetrics().heightPixels / 3;
    }

    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        mLastTouchDownTime = System.currentTimeMillis(); // 记录 Down 事件, 以分辨是滑动还是悬停

                        xInScreen = mPrevX = event.getRawX();
                        yInScreen = mPrevY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();

                        float moveX = rawX - mPrevX;
                        float moveY = rawY - mPrevY;

                        // x and y are ints, so the compound add truncates each float delta. For
                        // example, x 50 plus a move of 3.7 gives 53, and the fraction is lost.
                        mLayoutParams.x += moveX;
                        mLayoutParams.y += moveY;

                        //获取当前坐标
                        xDownInScreen = mPrevX = event.getRawX();
                        yDownInScreen = mPrevY = event.getRawY();


                        //left
                        if (mLayoutParams.x < 0) {
                            mLayoutParams.x = 0;
                        }
                        //right
                        if (mLayoutParams.x > mWidth - mPopView.getWidth()) {
                            mLayoutParams.x = mWidth - mPopView.getWidth();
                        }
                        //top
                        if (mLayoutParams.y < 0) {
                            mLayoutParams.y = 0;
                        }
                        //bottom
                        if (mLayoutParams.y > mHeight - mPopView.getHeight() * 2) {
                            mLayoutParams.y = mHeight - mPopView.getHeight() * 2;
                        }
                        try {
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            ULAgeLevelFloatLog.e(TAG, e.toString());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A tap opens the panel and skips the snap. Taps within 500 ms of the last
                        // accepted one fall through and snap like a drag release.
                        if (isOnClickEvent() && !isFastDoubleClick()) {
                            //显示菜单
                            hide();
                            showMenuWindow((Activity) mContext);
                            break;
                        }
                        // The snap runs one step every 16 ms, roughly one frame at 60 Hz. A snap
                        // still running from an earlier release is stopped first.
                        if (mAnimationTimer != null) {
                            mAnimationTimer.cancel();
                        }
                        mAnimationTimer = new Timer();
                        mAnimationTask = new AnimationTimerTask();
                        mAnimationTimer.schedule(mAnimationTask, 0, mAnimationPeriodTime);
                        break;
                }
                return false;
            }
        });
    }

    private void showMenuWindow(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menuWindow != null) {
                    if (menuWindow.getParent() == null) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//第二个参数为高度
                        activity.addContentView(menuWindow, params);
                    }
                    menuWindow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideMenuWindow(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (menuWindow != null) {
                    menuWindow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 判断是否为快速重复点击
     * 距上次点击不足 500ms 时 return true
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // lastClickTime is updated only when a tap is accepted, so rejected taps do not push the
        // 500 ms window forward.
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    protected boolean isOnClickEvent() {
        long time = System.currentTimeMillis();
        // The tap test uses only elapsed time, so a quick short drag also counts as a tap.
        return time - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }

    public void show() {
        if (!isInit()) return;
        if (!IS_SHOW_BALL) {
            // The add is deferred to a runnable because the activity's window token may not exist
            // yet. The flag is set at once so repeat calls do not queue a second runnable.
            mGetTokenRunnable = new GetTokenRunnable((Activity) mContext);
            mHandler.post(mGetTokenRunnable);
            IS_SHOW_BALL = true;
        }
    }

    public void close() {
        if (!isInit()) return;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ball is removed only if show() ran; it may not have been added yet.
                    if (IS_SHOW_BALL) {
                        mWindowManager.removeViewImmediate(mPopView);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                // After close, mPopView and menuWindow are null and the flags are cleared, so
                // init() can set the ball and menu up again, on this or a new activity.
                mPopView = null;

                if (menuWindow != null) {
                    ((ViewGroup) (menuWindow.getParent())).removeView(menuWindow);
                }
                menuWindow = null;

                IS_SHOW_BALL = false;
                setInit(false);
            }
        });
    }

    /**
     * The ball stays attached to the window manager, so display() can bring it back.
     */
    public void hide() {
        if (!isInit()) return;
        if (mPopView != null) {
            mPopView.setVisibility(View.GONE);
        }
    }

    public void display() {
        if (!isInit()) return;
        //如果菜单是显示的，不显示悬浮球
        if (mPopView != null && menuWindow.getVisibility() == View.GONE) {
            mPopView.setVisibility(View.VISIBLE);
        }
    }

    private void hidePop() {
        // This is an alias, not a copy: changing mHalfPopLayoutParams also moves mLayoutParams.
        mHalfPopLayoutParams = mLayoutParams; //沿用上次属性
        if (isNearLeft) {
            //悬浮框靠左
            mHalfPopLayoutParams.x = -(mPopView.getWidth() / 2);
        } else {
            //悬浮框靠右
            mHalfPopLayoutParams.x = mHalfPopLayoutParams.x + mPopView.getWidth() / 2;
            stickRightWidth = mHalfPopLayoutParams.x;
        }
        try {
            mWindowManager.updateViewLayout(mPopView, mHalfPopLayoutParams);
        } catch (Exception e) {

        }
    }


    /**
     * Tries to attach the ball using the activity window's token, retrying every 500 ms. The count
     * rises after each failure, so there are ten attempts in all over about 4.5 s before it stops.
     */
    class GetTokenRunnable implements Runnable {
        int count = 0;
        private Activity mActivity;

        public GetTokenRunnable(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            if (mActivity == null)
                return;

            IBinder token = null;

            try {
                token = mActivity.getWindow().getDecorView().getWindowToken();
            } catch (Exception e) {
            }

            try {
                if (token != null) {
                    mLayoutParams.token = token;
                    if (mWindowManager != null &&
                            mPopView != null && mLayoutParams != null) {
                        mWindowManager.addView(mPopView, mLayoutParams);
                    }
                    // The activity reference is dropped after success, and a later run of this
                    // same object then returns at once.
                    mActivity = null;
                    return;
                }
            } catch (Exception e) {
            }
            count++;
            mLayoutParams.token = null;
            if (count < 10 && mLayoutParams != null) {
                // mGetTokenRunnable is the instance show() created and posted, so this re-posts
                // the same object and its count keeps growing.
                mHandler.postDelayed(mGetTokenRunnable, 500);
            } else {
                // not added: a later show() tries again
                IS_SHOW_BALL = false;
            }
        }

    }

    /**
     * Picks the target edge by comparing x with half the screen width (int division). It moves a
     * tenth of the distance each tick and records the side in isNearLeft.
     */
    class AnimationTimerTask extends TimerTask {
        int mDestX;
        int mStepX;

        public AnimationTimerTask() {
            if (mLayoutParams.x > mWidth / 2) {
                isNearLeft = false;
                mDestX = mWidth - mPopView.getWidth();
                // The step is a tenth of the distance to the screen edge, not to mDestX. For
                // example, width 1080, x 700 and a 120 px ball give dest 960 and a step of 38; x
                // goes 700, 738, …, 928, and then snaps to 960.
                mStepX = (mWidth - mLayoutParams.x) / 10;
            } else {
                isNearLeft = true;
                mDestX = 0;
                // 至少移动 1 像素，保证动画能到达终点
                mStepX = -Math.max(1, mLayoutParams.x / 10);
            }
        }

        @Override
        public void run() {
            // Once x is within one step of the target it is set exactly, so it never overshoots
            // and the equality check below can end the timer.
            if (Math.abs(mDestX - mLayoutParams.x) <= Math.abs(mStepX)) {
                mLayoutParams.x = mDestX;
            } else {
                mLayoutParams.x += mStepX;
            }
            // The TimerTask runs on a timer thread, so the layout update is posted to the
            // handler's thread. It fails there once close() has removed the ball.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            });

            // This cancels the task and its timer, ending the timer thread once the ball reaches
            // the edge.
            if (mLayoutParams.x == mDestX) {
                mAnimationTask.cancel();
                mAnimationTimer.cancel();
            }
        }
    }
}
