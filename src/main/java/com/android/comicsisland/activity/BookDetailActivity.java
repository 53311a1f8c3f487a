/*
 * Shows the detail page of one comic book. It takes the book id from the intent data URI or launch
 * extras, renders a cached detail response at once, then requests a fresh one, and binds the
 * result into a collapsing header plus an intro and a directory fragment in a ViewPager. The
 * parsed book is kept in bigBook, which the header, tab labels, share, download, collection and
 * reading paths all read, so most actions return early until a detail response has arrived.
 * Reading goes through startRead, readPart, then either buyPart or readWithNetworkCheck, and ends
 * in openReader, with an adult-content confirmation guarding both reading and downloading.
 * EventBus events update the collected state and the comment count, and onResume re-reads the
 * collected state from the local bookrack table.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.webactivity.NewWebViewActivity;
import com.android.comicsisland.adapter.DetailPagerAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.H5DetailBean;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipConfigBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.common.EventRegistry;
import com.android.comicsisland.config.ConfigStore;
import com.android.comicsisland.db.BookrackDao;
import com.android.comicsisland.db.HistoryDao;
import com.android.comicsisland.db.LocalDbManager;
import com.android.comicsisland.download.DownloadStarter;
import com.android.comicsisland.entitys.RefreshEvent;
import com.android.comicsisland.fragment.BaseDetailFragment;
import com.android.comicsisland.fragment.DirectoryFragment;
import com.android.comicsisland.fragment.IntroFragment;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.listener.ExternalLinkClickListener;
import com.android.comicsisland.share.ShareUtils;
import com.android.comicsisland.ui.dialog.BottomMenuDialog;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.AppPrefs;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.BitmapUtils;
import com.android.comicsisland.utils.ComicCacheUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ListUtils;
import com.android.comicsisland.utils.NetworkUtils;
import com.android.comicsisland.utils.NumberFormatUtils;
import com.android.comicsisland.utils.PartUtils;
import com.android.comicsisland.utils.PromoCodeUtils;
import com.android.comicsisland.utils.ReadPrefs;
import com.android.comicsisland.utils.ReadPrivilegeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.widget.DrawableCenterTextView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the app-bar offset, tab selection and click listener interfaces itself, so this
 * instance is attached to several views in initViews and detached again in onDestroy.
 */
public class BookDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, TabLayout.OnTabSelectedListener, View.OnClickListener {

    /** 标志 */
    public static final String FLAG_TRUE = "1";
    /**
     * FLAG_TRUE and FLAG_FALSE are the flag argument of the collect report and of syncCollection
     * in toggleCollection: "1" when adding the book, "0" when removing it.
     */
    public static final String FLAG_FALSE = "0";

    /**
     * Codes matched in onEventMainThread(RefreshEvent), and only for events whose target equals
     * this class's simple name.
     */
    public static final int LOGIN_REFRESH_CODE = 101;
    public static final int COLLECT_SUCCESS_CODE = 103;
    /**
     * Preference key for the adult confirmation. It is static, so all instances share it, and
     * onResume rewrites it to prefix the current uid: uid "42" gives "42eigthteenBan". Each
     * account therefore keeps its own answer, while logged-out users share the bare key.
     */
    public static String adultConfirmKey = "eigthteenBan";

    /** 是否收藏 */
    public boolean collected = false;
    /** 本地历史记录 */
    public HistoryBean history;
    /** 书Id */
    public String bookId;
    /** 是否是从Uri跳转 */
    private boolean fromUri = false;

    /** 大书信息 */
    public BigBookBean bigBook;
    /** 大书点读量 */
    private TextView readCountView;
    /** 大书的名称 */
    public TextView bookNameView;
    /** 大书的副标题 */
    private TextView subjectView;
    /** 阅读按钮 */
    public DrawableCenterTextView readButton;
    /** 添加书架按钮 */
    public DrawableCenterTextView collectionButton;
    /** 用户信息 */
    public UserAccountBean userAccount;
    private String sourceKey;
    /** 是否为十八禁作品 */
    private int isBanBook;
    private VipConfigBean vipConfig;
    private Dialog dialog;
    private List<String> idList = new ArrayList<>();

    /**
     * Resolves bookId in this order: a non-empty bookid_push extra wins, then the text after
     * "&id=" in the intent data, then the bigBookId extra. It also copies the tracking extras that
     * parseDetailResponse later sends with the view report.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        // String.valueOf turns a missing URI into the text "null", which the next check tests for.
        // Spaces are removed before the id is cut out.
        String data = String.valueOf(intent.getData()).replaceAll(" ", "").trim();
        if (!data.equals("null")) {
            fromUri = true;
            bookId = data.substring(data.indexOf("&id=") + 4);
        } else {
            bookId = intent.getStringExtra("bigBookId");
        }

        String bookidpush = intent.getStringExtra("bookid_push");
        keyWord = getIntent().getStringExtra("keyWord");
        funType = getIntent().getStringExtra("funType");
        eventId = getIntent().getStringExtra("eventId");
        posId = getIntent().getStringExtra("posId");
        // A non-empty push id overrides whatever was resolved from the URI or the bigBookId extra.
        if (!TextUtils.isEmpty(bookidpush)) {
            bookId = bookidpush;
        }

    }

    /**
     * Bound in bindHeader to the button of whichever header variant is shown. It stays null until
     * the first detail is bound, which the null check in onDestroy allows for.
     */
    public ImageView h5GameButton;
    /** 大书封面背景图 */
    public ImageView smallCoverBg;
    /** H5 游戏信息 */
    public H5DetailBean h5Detail;
    private String keyWord;
    private String funType;
    private String eventId;
    private String posId;
    /** 评论按钮*/
    public ImageView discussButton;
    /**
     * Obtained and opened in onCreate before anything else. BookrackDao and HistoryDao use it for
     * the collected state and the reading history.
     */
    public LocalDbManager dbManager;

    /**
     * Index 0 is the IntroFragment and index 1 the DirectoryFragment. setDirectoryVisible and
     * directoryFragment cast index 1 directly, so the add order in initViews must be kept.
     */
    private List<BaseDetailFragment<BigBookBean>> fragments = new ArrayList<>(3);
    private ViewPager viewPager;
    /**
     * Index 2 is the comment title that onBookChanged extends with the count. Only two fragments
     * are added, so onTabSelected guards the position against the adapter count before switching
     * pages.
     */
    private String[] tabTitles = new String[]{"简介", "目录", "评论"};


    private ImageView shareButton;
    private TextView titleView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingLayout;
    private RelativeLayout topView;
    private TabLayout tabLayout;

    private long lastClickTime = 0L;
    /**
     * Order matters here. The database is opened first because onResume and updateCollectionView
     * query it. Views and fragments must exist before loadData, because a cached detail is parsed
     * synchronously inside loadData and binds straight into the header and fragments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbookdetail);
        dbManager = LocalDbManager.getInstance(getApplicationContext());
        dbManager.open();
        initViews();
        parseIntent();
        loadData();
        // The isRegistered check avoids registering the same subscriber twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Does not call super, so neither this activity nor its fragments write any state into
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存页面状态
    }

    /**
     * Re-reads the collected state from the local bookrack on every resume, so a change made on
     * another screen shows here. It also recomputes the per-user adult key in case the login
     * changed while the page was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        collected = BookrackDao.contains(dbManager, bookId);
        updateCollectionView();
        adultConfirmKey = TextUtils.isEmpty(AppConfig.user.uid) ? "eigthteenBan" : AppConfig.user.uid + "eigthteenBan";
    }

    /**
     * Creates only the intro and directory fragments and wires tab and pager in both directions.
     */
    public void initViews() {
        shareButton = (ImageView) findViewById(R.id.share);
        discussButton = (ImageView) findViewById(R.id.discuss);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        tabLayout = (TabLayout) findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collectionButton = (DrawableCenterTextView) findViewById(R.id.collection);
        downloadButton = (ImageView) findViewById(R.id.download);
        reportButton = (ImageView) findViewById(R.id.jubao);
        readButton = (DrawableCenterTextView) findViewById(R.id.startread);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        discussButton.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        collectionButton.setOnClickListener(this);
        fragments.add(new IntroFragment());
        fragments.add(new DirectoryFragment());
        viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // An offscreen limit equal to the fragment count keeps both pages alive, so
        // refreshFragments can call setData on each of them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Moves the tab selection when the user swipes. The reverse direction, tab to page, is
        // handled by onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
        // A stored xqytab value of "1" opens on the intro page; any other value, including none,
        // opens on the directory page.
        if (TextUtils.equals(AppPrefs.getString(this, "xqytab"), "1")) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * topView is set only in bindHeader, so nothing happens before the first header is bound. The
     * title appears once the bar has scrolled up by half the top view's height: with a 400 px top
     * view, at an offset of -200 or lower. The current title text tells which state is already
     * shown, so the icons are not reset on every scroll step.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (topView != null) {
            boolean showTitle = !TextUtils.isEmpty(titleView.getText().toString());
            if (verticalOffset <= -(topView.getHeight() / 2)) {
                if (!showTitle) {
                    updateHeader(bigBook.bigbook_name, R.drawable.bookdetial_share, R.drawable.bookdetial_download_no_bg);
                }
            } else {
                if (showTitle) {
                    updateHeader("", R.drawable.bookdetial_share_no_bg, R.drawable.bookdetial_download_no_bg);
                }
            }
        }
    }

    /**
     * Sets the toolbar title and the two icons together: resId is the share icon and resId2 the
     * download icon.
     */
    public void updateHeader(String title, int resId, int resId2) {
        titleView.setText(title);
        shareButton.setImageResource(resId);
        downloadButton.setImageResource(resId2);
    }

    /**
     * If the position is not below the adapter's count, the pager stays where it is. The discuss
     * button is visible only while position 2, the comment tab, is selected.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (viewPager != null && position < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(position);
        }
        discussButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Pushes the book into every fragment. When refresh is true (the first book bound in this
     * activity), the current page gets its one-time firstResumeVisible call if it is visible and
     * still flagged, and the directory header is hidden after a delay unless the directory is the
     * current page. When refresh is false (a later response with a new source), the directory
     * header is shown after the delay.
     */
    public void refreshFragments(BigBookBean bigBookBean, boolean refresh) {
        for (int i = 0; i < fragments.size(); i++) {
            BaseDetailFragment<BigBookBean> fragment = fragments.get(i);
            fragment.setData(bigBookBean);
        }

        if (refresh) {
            int currentPosition = viewPager.getCurrentItem();
            BaseDetailFragment<BigBookBean> fragment = fragments.get(currentPosition);
            if (fragment.isPageVisible()) {
                // The flag is cleared before the callback, so a later refresh does not run it
                // again.
                if (fragment.isFirstResume()) {
                    fragment.setFirstResume(false);
                    fragment.firstResumeVisible();
                }
            }

            if (!(fragment instanceof DirectoryFragment))
                refreshHeadDelayed(false);
        } else {
            refreshHeadDelayed(true);
        }
    }

    /**
     * Posts the toggle to the decor view, so it runs on the main thread 300 ms later rather than
     * inside the current parse.
     */
    public void refreshHeadDelayed(final boolean show) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setDirectoryVisible(show);
            }
        }, 300);
    }

    /**
     * The cast assumes index 1 holds the DirectoryFragment added in initViews. The size check only
     * covers an empty list.
     */
    public void setDirectoryVisible(boolean visible) {
        if (fragments == null || fragments.size() == 0)
            return;
        DirectoryFragment directoryFragment = (DirectoryFragment) fragments.get(1);
        if (visible)
            directoryFragment.showHead();
        else
            directoryFragment.hideHead();
    }

    /**
     * 绑定显示 上部分的数据
     */
    private void bindHeader(final BigBookBean bigBookBean, H5DetailBean h5DetailBean) {
        // A non-empty xqytt field in the book's extension JSON selects the large header with a
        // wide image; otherwise the small header with the cover is used. Only one variant is made
        // visible, and bookNameView, subjectView, h5GameButton and, for the small variant,
        // readCountView are bound to its views. Later code therefore depends on which branch ran.
        try {
            String extension = bigBookBean.extension;
            String imgUrl = JsonUtils.getField(extension, "xqytt");
            // Setting topView here is what enables the title switching in onOffsetChanged.
            topView = (RelativeLayout) findViewById(R.id.id_stickynavlayout_topview);

            if (!TextUtils.isEmpty(imgUrl)) {
                View largeHeadView = findViewById(R.id.bDetail_largeHeadView);
                largeHeadView.setVisibility(View.VISIBLE);
                bookNameView = (TextView) largeHeadView.findViewById(R.id.bDetail_largeHeadViewBookName);
                subjectView = (TextView) largeHeadView.findViewById(R.id.bDetail_largeHeadViewSubject);
                h5GameButton = (ImageView) largeHeadView.findViewById(R.id.bDetail_largeHeadViewH5_game_input_iv);
                ImageView resizeImg = (ImageView) findViewById(R.id.bDetail_largeHeadViewImg);
                DisplayImageOptions option = new ImageOptionsBuilder().build(R.color.none_color, true, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565);

                imageLoader.displayImage(imgUrl, resizeImg, option, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        try {
                            // A blurred copy of the loaded image becomes the scrim of the
                            // collapsed toolbar. Any failure while blurring is swallowed, so the
                            // header still shows without it.
                            Bitmap bitmap = BitmapUtils.blur(loadedImage, 100);
                            if (bitmap != null){
                                collapsingLayout.setContentScrim(new BitmapDrawable(view.getContext().getResources(), bitmap));
                            }
                        } catch (Throwable e) {}
                    }
                }, null);

            } else {
                View smallHeadView = findViewById(R.id.bDetail_smailHeadView);
                smallHeadView.setVisibility(View.VISIBLE);
                subjectView = (TextView) smallHeadView.findViewById(R.id.bDetail_smallHeadViewSubject);
                readCountView = (TextView) smallHeadView.findViewById(R.id.bDetail_smallHeadViewReadcount);
                bookNameView = (TextView) smallHeadView.findViewById(R.id.bDetail_smailHeadViewBookName);
                smallCoverBg = (ImageView) smallHeadView.findViewById(R.id.bDetail_smailHeadViewImgBg);
                h5GameButton = (ImageView) smallHeadView.findViewById(R.id.bDetail_smailHeadViewH5_game_input_iv);
                ImageView coverImg = (ImageView) smallHeadView.findViewById(R.id.bDetail_smailHeadViewCover);
                DisplayImageOptions options = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, false, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565);
                imageLoader.displayImage(bigBookBean.coverurl, coverImg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        try {
                            // In the small header, the blurred cover fills both the background
                            // image and the toolbar scrim.
                            Bitmap bitmap = BitmapUtils.blur(loadedImage, 100);
                            if (bitmap != null){
                                smallCoverBg.setImageBitmap(bitmap);
                                collapsingLayout.setContentScrim(new BitmapDrawable(view.getContext().getResources(), bitmap));
                            }
                        } catch (Throwable e) {}
                    }
                }, null);
                // An isbanbook value of 1 shows the adult marker. It is the same value that
                // parseDetailResponse copies into isBanBook for openReader and download.
                if (bigBookBean.isbanbook == 1) {
                    smallHeadView.findViewById(R.id.img_shiba).setVisibility(View.VISIBLE);
                } else {
                    smallHeadView.findViewById(R.id.img_shiba).setVisibility(View.GONE);
                }
            }

            // A promo URL for this book takes precedence over the H5 game entry. The same button
            // then opens that URL, and the H5 click handling is not attached.
            String url = PromoCodeUtils.getPromoUrl(this, bookId);
            if (!TextUtils.isEmpty(url)) {
                h5GameButton.setVisibility(View.VISIBLE);
                h5GameButton.setImageResource(R.drawable.icon_dazhuzhai);
                h5GameButton.setClickable(true);
                h5GameButton.setOnClickListener(new ExternalLinkClickListener(url));
            } else {
                // Without a promo URL, the button shows only when the response carried an h5detail
                // object.
                h5GameButton.setVisibility(h5DetailBean == null ? View.GONE : View.VISIBLE);
                if (h5DetailBean != null) {
                    // When the stored version (default "1") matches the response's, the icon
                    // depends on the per-book clicked flag. On a mismatch, the new version is
                    // stored and the badge icon is shown for this binding, without resetting the
                    // clicked flag.
                    if (TextUtils.equals(ConfigStore.getString(this, "h5game_version", bookId, "1"), h5DetailBean.version)) {
                        boolean clicked = ConfigStore.getBoolean(this, "h5game", bookId, false);
                        if (clicked) {
                            h5GameButton.setImageResource(R.drawable.h5game_input);
                        } else {
                            h5GameButton.setImageResource(R.drawable.h5game_input_new);
                        }
                    } else {
                        ConfigStore.putString(this, "h5game_version", bookId, h5DetailBean.version);
                        h5GameButton.setImageResource(R.drawable.h5game_input_new);
                    }
                    h5GameButton.setOnClickListener(this);
                }
            }


            // The large header has no separate read-count view, so the formatted count is appended
            // to the subject after "  |  ". The small header puts the count in its own view.
            if (!TextUtils.isEmpty(imgUrl)) {
                subjectView.setText(bigBookBean.subject_name + "  |  " + String.format(
                        getString(R.string.over_view_read_count), NumberFormatUtils.format(bigBookBean.bigbookview)));
            } else {
                subjectView.setText(bigBookBean.subject_name);
                readCountView.setText("  " + NumberFormatUtils.format(bigBookBean.bigbookview));
            }

            bookNameView.setText(bigBookBean.bigbook_name);

            // Refreshes the comment and directory tab labels from this book. The directory label
            // reads book.source, which parseSource has already set.
            onBookChanged(bigBookBean);
            updateDirectoryTab(bigBookBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a login event, it asks EventRegistry to refresh this activity. After a collection
     * succeeds elsewhere, it marks the book collected, removes the two read privileges and redraws
     * the button without touching the local bookrack.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (BookDetailActivity.class.getSimpleName().equals(event.target)) {
            if (LOGIN_REFRESH_CODE == event.code) {
                if (viewPager != null) {
                }
                EventRegistry.getInstance().refresh(this);
            } else if (COLLECT_SUCCESS_CODE == event.code) {
                collected = true;
                clearReadPrivileges();
                updateCollectionView();
            }
        }
    }

    /**
     * 评论发表或删除后更新评论数
     */
    public void onEventMainThread(String action){
        // Every String posted on the bus arrives here. Only these two actions change the count: +1
        // after a post and -1 after a delete.
        if(action.equals("refresh_bookbloglist")){
            changeDiscussCount(1);
        }else if(action.equals("delete_success")){
            changeDiscussCount(-1);
        }
    }

    /**
     * Removes the privileges stored under "2004" and "1004" for the current uid, each only if
     * present. It is called whenever the book becomes collected.
     */
    public void clearReadPrivileges() {
        if (ReadPrivilegeUtils.has(this, AppConfig.user.uid, "2004")) {
            ReadPrivilegeUtils.remove(this, AppConfig.user.uid, "2004");
        }
        if (ReadPrivilegeUtils.has(this, AppConfig.user.uid, "1004")) {
            ReadPrivilegeUtils.remove(this, AppConfig.user.uid, "1004");
        }
    }

    /**
     * 更新收藏视图
     */
    public void updateCollectionView() {
        // Each branch gives the drawable bounds of its minimum size, because setCompoundDrawables
        // draws nothing for a drawable without bounds.
        if (collectionButton != null) {
            if (collected) {
                Drawable drawable = getResources().getDrawable(R.drawable.bookdetial_collection);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(drawable, null, null, null);
                collectionButton.setCompoundDrawablePadding(DensityUtils.dp2px(this, 7.0F));
                collectionButton.setText(getString(R.string.collection_ed));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.bookdetial_uncollection);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(drawable, null, null, null);
                collectionButton.setCompoundDrawablePadding(DensityUtils.dp2px(this, 7.0F));
                collectionButton.setText(getString(R.string.tab_collection));
            }
            // Also refreshes the history field and the read button label: no history row shows the
            // start label, any row shows the continue label. download reads this history field for
            // its partid extra.
            history = queryHistory();

            if (history == null) {
                readButton.setText(getString(R.string.start_read));
            } else {
                readButton.setText(getString(R.string.umeng_read));
            }
        }
    }

    /**
     * Bound in initViews. updateHeader swaps its icon when the header collapses or expands.
     */
    public ImageView downloadButton;
    public ImageView reportButton;

    public void requestConfig() {
        ApiRequests.requestConfig(this, false, 10008);
    }

    /**
     * The count is kept as text in bigBook, so it is parsed, shifted and turned back into text.
     * For example, "9" with +1 becomes "10", and then the comment tab label is redrawn. The call
     * is ignored before the first detail arrives.
     */
    public void changeDiscussCount(int count) {
        if (bigBook != null) {
            bigBook.discusscount = (NumberFormatUtils.parseInt(bigBook.discusscount) + count) + "";
            onBookChanged(bigBook);
        }
    }

    /**
     * A count of "0" shows the bare comment title; any other value is appended, so "12" shows the
     * title followed by " 12". A null book leaves the tab as it is.
     */
    public void onBookChanged(BigBookBean book) {
        if (book != null && !TextUtils.equals("0", book.discusscount)) {
            tabLayout.getTabAt(2).setText(tabTitles[2] + " " + book.discusscount);
        } else if (book != null) {
            tabLayout.getTabAt(2).setText(tabTitles[2]);
        }
    }

    /**
     * Labels the directory tab with the source's totalpart. book.source must already be set, which
     * parseSource does when the response lists a source.
     */
    public void updateDirectoryTab(BigBookBean book) {
        if (book != null){
            tabLayout.getTabAt(1).setText(getString(R.string.bookdetial_directory) + " " + book.source.totalpart);
        }
    }

    /**
     * Renders the cached detail for this book first, with request code 10007, which is parsed but
     * not saved again. It then always requests a fresh copy with 10006, whose success overwrites
     * the cache. The extras read here are those the start helpers put into the intent; a launch
     * from a URI has none of them, so they are passed as null.
     */
    private void loadData() {
        String bookDetail = ComicCacheUtils.getDetail(this, bookId);
        if (!TextUtils.isEmpty(bookDetail))
            onResponse(bookDetail, 10007);
        String sourceType = getIntent().getStringExtra("sourceType");
        String sourceId = getIntent().getStringExtra("sourceId");
        String sourceKey = getIntent().getStringExtra("deviceId");
        String uid = getIntent().getStringExtra("userId");
        ApiRequests.requestBookDetail(this, bookId, sourceType, sourceId, sourceKey, uid, false, 10006);
    }

    /**
     * Opens the detail with source id "0" through startFromPush, so no funType, eventId or posId
     * extras are set.
     */
    public static void startDetail(Context context, String sourceType, String bigBookId) {
        startFromPush(context, sourceType, "0", bigBookId);
    }

    /**
     * Builds the launch intent with a fresh event id, plus the device and user ids that loadData
     * forwards in the detail request. An empty posId is left out, so parseIntent reads null for it
     * and the view report sends null.
     */
    public static void startWithPosId(Context context, String sourceType, String bigBookId, String sourceId, String funType, String posId) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("bigBookId", bigBookId);
        intent.putExtra("funType", funType);
        intent.putExtra("eventId", NetworkUtils.newEventId());
        if (!TextUtils.isEmpty(posId)) {
            intent.putExtra("posId", posId);
        }
        intent.putExtra("deviceId", DeviceUtils.getDeviceId(context));
        intent.putExtra("userId", TextUtils.isEmpty(AppConfig.user.uid) ? "" : AppConfig.user.uid);
        context.startActivity(intent);
    }

    /**
     * Same as startWithPosId, but without a position id.
     */
    public static void startWithSource(Context context, String sourceType, String bigBookId, String sourceId, String funType) {
        startWithPosId(context, sourceType, bigBookId, sourceId, funType, "");
    }

    /**
     * Note the argument order: sourceId comes before bigBookId here, the reverse of
     * startWithPosId. No tracking extras are set, so the view report sends nulls for them.
     */
    public static void startFromPush(Context context, String sourceType, String sourceId, String bigBookId) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("bigBookId", bigBookId);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("deviceId", DeviceUtils.getDeviceId(context));
        intent.putExtra("userId", TextUtils.isEmpty(AppConfig.user.uid) ? "" : AppConfig.user.uid);
        context.startActivity(intent);
    }

    /**
     * Only a code field of "200" is handled; any other code shows the response's code_msg as a
     * toast. A 10006 (network) detail is parsed and then the whole JSON is cached, while a 10007
     * detail (the cached copy replayed by loadData) is only parsed. The user-account response
     * stores the account that readPart, buyPart and the VIP button depend on.
     */
    @Override
    protected void onResponse(String json, int requestCode) {
        super.onResponse(json, requestCode);
        if (json != null) {
            try {
                String jsonCode = CommonUtils.getJsonValue(json, "code");
                if ("200".equals(jsonCode)) {
                    String data = CommonUtils.getJsonValue(json, "info");
                    switch (requestCode) {
                        case 10006:
                            parseDetailResponse(data);
                            ComicCacheUtils.saveDetail(this, bookId, json);
                            break;
                        case 10007:
                            parseDetailResponse(data);
                            break;
                        case REQUEST_USER_ACCOUNT: //用户账户信息
                            parseUserAccount(data);
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtils.showMessage(this, CommonUtils.getJsonValue(json, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null parse result keeps the previous account rather than clearing it.
     */
    private void parseUserAccount(String data) {
        try {
            UserAccountBean response = JsonUtils.fromJson(data, UserAccountBean.class);
            if (response != null) {
                userAccount = response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析请求详情数据
     */
    private void parseDetailResponse(String json) {
        // refresh is true only for the first book bound in this activity. The header and isBanBook
        // follow every response. bigBook, the view report, the fragments and the account request
        // change only on the first response, or when hasNewSource reports that a later book
        // differs. When the network copy matches the cached one, only the header is rebound.
        try {
            List<BigBookBean> list;
            boolean refresh = bigBook == null;
            boolean hasNewSource = false;
            // The info object carries the book list under comicsdetail and the optional H5 game
            // under h5detail. Only the first book in the list is used.
            String reclist = CommonUtils.getJsonValue(json, "comicsdetail");
            String h5detail = CommonUtils.getJsonValue(json, "h5detail");
            list = JsonUtils.fromJsonType(reclist, new TypeToken<ArrayList<BigBookBean>>() {
            }.getType());
            h5Detail = JsonUtils.fromJson(h5detail, H5DetailBean.class);
            if (list != null && !list.isEmpty()) {
                BigBookBean book = list.get(0);
                // The source must be attached before bindHeader, whose directory tab label reads
                // book.source.totalpart.
                parseSource(json, book);
                bindHeader(book, h5Detail);
                isBanBook = book.isbanbook;

                if (!refresh) {
                    hasNewSource = bigBook.hasNewSource(book);
                }

                if (refresh || hasNewSource) {
                    // Stops before replacing bigBook if the activity is finishing, so no report or
                    // account request is sent for a closing page.
                    if (isFinishing())
                        return;
                    bigBook = book;
                    NetworkUtils.reportEvent(this, "8", TextUtils.isEmpty(posId)? null : posId, bigBook.bigbook_id, bigBook.bigbook_name,
                            TextUtils.isEmpty(keyWord)? null : keyWord, TextUtils.isEmpty(funType)? null : funType,
                            TextUtils.isEmpty(eventId)? null : eventId);

                    refreshFragments(bigBook, refresh);
                    // The account is requested only after a book is set. Its response reaches
                    // parseUserAccount through onResponse.
                    requestUserAccount(AppConfig.user.uid);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析请求数据
     */
    private void parseSource(String in, BigBookBean book) {
        // Reads comicssource from the info JSON and attaches its first entry as book.source. A
        // missing or empty list leaves book.source as parsed from comicsdetail.
        try {
            if (!TextUtils.isEmpty(in)) {
                in = JsonUtils.getField(in, "comicssource");
                List<SourceBean> sources = JsonUtils.fromJsonType(in, new TypeToken<ArrayList<SourceBean>>() {
                }.getType());
                if (sources != null && !sources.isEmpty()) {
                    book.source = sources.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. The H5 game and VIP cases each cover both the large and the small
     * header variant.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                ShareUtils.share(this, bigBook);
                break;
            case R.id.back:
                // Opens the tab screen first when it is not already in the activity stack, so
                // finishing this page leaves a main screen behind it.
                openTabSelect();
                this.finish();
                break;
            case R.id.collection:
                toggleCollection();
                break;
            case R.id.download:
                download(false);
                break;

            case R.id.startread:
                startRead();
                break;

            case R.id.discuss:
                // Logged-out users are sent to login with request code 20. A logged-in user also
                // needs a network and a loaded book before the post screen opens.
                if (TextUtils.isEmpty(AppConfig.user.uid)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                } else {
                    if (CommonUtils.isNetworkAvailable(this)) {
                        if (bigBook == null || CommonUtils.isEmpty(bookId)) {
                            showToast(getString(R.string.netWrong));
                            return;
                        }
                        Intent discussIntent = new Intent(this, PostComicDiscussActivity.class);
                        discussIntent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_NAME, bigBook.bigbook_name);
                        discussIntent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_ID, bookId + "");
                        discussIntent.putExtra(PostComicDiscussActivity.EXTRA_TYPE, PostComicDiscussActivity.TYPE_COMIC);
                        discussIntent.putExtra(PostComicDiscussActivity.EXTRA_COVER_URL, bigBook.coverurl);
                        discussIntent.putExtra(PostComicDiscussActivity.EXTRA_TEXT, "");
                        startActivity(discussIntent);
                    } else {
                        showToast(getString(R.string.netWrong));
                    }
                }
                break;

            case R.id.bDetail_largeHeadViewH5_game_input_iv:// 大头
            case R.id.bDetail_smailHeadViewH5_game_input_iv:// 小头
                if (TextUtils.isEmpty(AppConfig.user.uid)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 5);
                } else {
                    Intent intent = new Intent(this, NewWebViewActivity.class);
                    intent.putExtra("url", h5Detail.h5url);
                    // The game page gets the h5url with the user's id, screen name and photo URL
                    // appended as query parameters.
                    intent.putExtra("contenturl", h5Detail.h5url + "&userid=" + AppConfig.user.uid + "&username=" + AppConfig.user.screenname + "&userphotourl=" + AppConfig.user.profileimageurl);
                    startActivity(intent);
                    // The first open for this book stores the clicked flag and swaps the badge
                    // icon for the plain one, matching what bindHeader shows on the next binding.
                    if (!ConfigStore.getBoolean(getApplicationContext(), "h5game", bookId, false)) {
                        h5GameButton.setImageResource(R.drawable.h5game_input);
                        ConfigStore.putBoolean(getApplicationContext(), "h5game", bookId, true);
                    }
                }
                break;

            case R.id.jubao:
                try {
                    Intent reportIntent = new Intent(this, ReprotActivity.class);
                    // The report screen receives "name:id", or an empty string before the book has
                    // loaded.
                    reportIntent.putExtra("book", bigBook == null ? "" : bigBook.bigbook_name + ":" + bookId);
                    startActivity(reportIntent);
                } catch (Exception e) {
                }
                break;

            case R.id.bDetail_largeHeadViewOpenVip:// 大头
            case R.id.bDetail_smailHeadViewOpenVip:// 小头
            {
                // The VIP button does nothing before the detail loads or for a book without a
                // current price. Without an account, the user is sent to login or the account is
                // fetched, so a second tap proceeds. With an account, only users who are not
                // monthly subscribers reach the VIP order screen, with request code 3.
                if (bigBook == null || TextUtils.isEmpty(bigBook.currentprice)) {
                    return;
                }
                if (userAccount == null) {
                    if (TextUtils.isEmpty(AppConfig.user.uid)) {
                        startActivityForResult(new Intent(BookDetailActivity.this, LoginActivity.class), 5);
                    } else {
                        requestUserAccount(AppConfig.user.uid);
                    }
                } else {
                    if (!TextUtils.equals(userAccount.ismonthly, "1")) {
                        NetworkUtils.reportAction(BookDetailActivity.this, "12", null, bookId + "");
                        Intent intentVipOrder = new Intent(BookDetailActivity.this, OrderVipActivity.class);
                        intentVipOrder.putExtra("rechargeFlag", "2");
                        intentVipOrder.putExtra("overdaodan", userAccount.usingdeposit);
                        startActivityForResult(intentVipOrder, 3);
                    }
                }
                break;
            }

            case R.id.feedBack:
                Intent feedIntent = new Intent(this, ReprotActivity.class);
                feedIntent.putExtra("from", "detail");
                feedIntent.putExtra("bigbookid", bigBook == null ? "" : bigBook.bigbook_id);
                feedIntent.putExtra("bigbookname", bigBook == null ? "" : bigBook.bigbook_name);
                startActivity(feedIntent);
                break;

            default:
                break;

        }
    }

    /**
     * Prefers the source stored in bigBook. If there is none, it copies the DirectoryFragment's
     * source into bigBook so later calls find it there. bigBook must be non-null; startRead,
     * download and toggleCollection check it before calling.
     */
    public SourceBean currentSource() {
        if (bigBook.source != null)
            return bigBook.source;
        DirectoryFragment fragment = directoryFragment();
        if (fragment != null)
            bigBook.source = fragment.source;
        else
            return null;

        return bigBook.source;
    }

    /**
     * The chapter list comes from the DirectoryFragment and is null until that fragment has loaded
     * one.
     */
    public BookPartBean currentPartList() {
        DirectoryFragment directoryFragment = directoryFragment();
        if (directoryFragment != null)
            return directoryFragment.bookPart;

        return null;
    }

    /**
     * Returns null only when fewer than two fragments exist; otherwise index 1 is cast to
     * DirectoryFragment.
     */
    public DirectoryFragment directoryFragment() {
        return fragments == null || fragments.size() < 2 ? null : (DirectoryFragment) fragments.get(1);
    }

    /**
     * Looks up the reading history row for bookId in the local database; the result is null when
     * this book was never read.
     */
    public HistoryBean queryHistory() {
        return HistoryDao.query(dbManager, bookId);
    }

    /**
     * Picks the earliest chapter whatever the sort order: index 0 for an ascending list, the last
     * index when ListUtils reports the list as descending. For example, parts [30, 29, …, 1] give
     * 1. Returns null when the list is missing or empty.
     */
    public PartInfoBean pickStartPart() {
        PartInfoBean partInfo = null;

        BookPartBean currentPartList = currentPartList();
        if (currentPartList != null) {
            List<PartInfoBean> partList = currentPartList.bookPartList;
            if (partList != null && !partList.isEmpty()) {
                boolean isDesc = ListUtils.isDescending(partList);
                partInfo = !isDesc ? partList.get(0) : partList.get(partList.size() - 1);
            }
        }

        return partInfo;
    }

    /**
     * 开始阅读
     */
    public void startRead() {
        // Requires a book id, a loaded book and a source. A source with viewtype "3" opens
        // sourceurl in a web view. Any other source resolves a chapter and hands it to readPart.
        // With no chapter list loaded yet, it only reveals the directory header.
        if (!TextUtils.isEmpty(bookId) && bigBook != null) {
            SourceBean sourceBean = currentSource();
            if (sourceBean == null) {
                return;
            }
            NetworkUtils.reportAction(this, "11", null, bookId + "");
            if (TextUtils.equals(sourceBean.viewtype, "3")) {
                Intent intent = new Intent(BookDetailActivity.this, MiGuWebViewActivity.class);
                intent.putExtra("loadurl", sourceBean.sourceurl);
                intent.putExtra("readtype", 1);
                startActivity(intent);
            } else {
                PartInfoBean partInfoBean = null;
                int pid = 0;

                BookPartBean partList = currentPartList();
                if (partList == null || partList.bookPartList == null) {
                    setDirectoryVisible(true);
                } else {
                    HistoryBean historyBean = queryHistory();
                    // Without history the first chapter is read. With history, the saved CID is
                    // looked up and CLICKPID is passed to the reader as the start position; a CID
                    // that this source lacks falls back to the first chapter.
                    if (historyBean == null) {
                        partInfoBean = pickStartPart();
                    }
                    if (partInfoBean == null && historyBean != null) {
                        pid = historyBean.CLICKPID;
                        partInfoBean = PartUtils.findPart(String.valueOf(historyBean.CID), partList.bookPartList);
                    }
                    if (partInfoBean == null) {
                        pid = 0;
                        partInfoBean = pickStartPart();
                    }
                    if (partInfoBean != null) {
                        readPart(partInfoBean, partList, pid);
                    }
                }
            }
        }
    }

    /** Reads a chapter: the purchase check, then the downloaded copy or the network one. */
    public void readPart(PartInfoBean partInfoBean, BookPartBean partList, int pid) {
        SourceBean sourceBean = currentSource();
        // Monthly status is known only after the account response arrives; before that, canRead is
        // asked as for a user without a monthly subscription.
        boolean monthly = userAccount != null && TextUtils.equals(userAccount.ismonthly, "1");
        // prodOrNet is true when PartUtils.canRead refuses the chapter, which routes to the
        // purchase dialog instead of the reader.
        boolean prodOrNet = !PartUtils.canRead(this, AppConfig.user.uid, monthly, bookId, sourceBean.book_id, partInfoBean);
        if (prodOrNet) {
            // 需要购买
            buyPart(partInfoBean, partList.bookPartList);
        } else {
            // A downloaded chapter opens even offline. Otherwise a network is required, and
            // readWithNetworkCheck may ask first when the connection is not Wi-Fi.
            boolean downloaded = PartUtils.isDownloaded(this, sourceBean.book_id, partInfoBean.getPart_id());
            if (downloaded) {
                openReader(partInfoBean, partList, pid);
            } else {
                if (!CommonUtils.isNetworkAvailable(this)) {
                    ToastUtils.showResource(this, R.string.detail_net_error);
                } else {
                    readWithNetworkCheck(partInfoBean, partList, pid);
                }
            }
        }
    }

    /**
     * On a connection other than Wi-Fi it asks before reading: continuing opens the reader with
     * the same arguments, declining only closes the dialog. On Wi-Fi it opens the reader at once.
     */
    public void readWithNetworkCheck(final PartInfoBean part, final BookPartBean partList, final int startId) {
        if (!CommonUtils.isWifi(getApplicationContext())) {// 是否是wifi
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(
                    R.string.readnet));
            builder.setTitle(getResources().getString(
                    R.string.app_name));
            builder.setPositiveButton(getResources().getString(
                    R.string.continue_go),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            openReader(part, partList, startId);
                        }
                    });
            builder.setNegativeButton(getResources().getString(
                    R.string.continue_not),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            openReader(part, partList, startId);
        }
    }

    /**
     * 阅读
     */
    public void openReader(PartInfoBean partInfoBean, BookPartBean bookPartList, int id) {
        // Nothing opens before the detail and a chapter list are available.
        if (bigBook == null || bookPartList == null){
            return;
        }
        // Adult books need a stored confirmation under adultConfirmKey. Logged-out users are sent
        // to login, and logged-in users get showAdultDialog, which starts the reader itself after
        // a yes. id is the start position passed through to the reader.
        if (isBanBook == 1 && !ReadPrefs.getBoolean(this, adultConfirmKey)) {
            if (TextUtils.isEmpty(AppConfig.user.uid)) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            } else {
                showAdultDialog(partInfoBean, bookPartList, id);
            }
        } else {
            // The reader receives the book, the chapter id, the start position and the whole
            // chapter list.
            ComicPortraitViewActivity.start(this, bigBook, partInfoBean.getPart_id(), id, bookPartList.bookPartList);
        }
    }

    /**
     * fromDialog is true only when showAdultDialog calls back after a yes, so the adult check is
     * skipped once even if the remember box was left unchecked. Without a network it shows a toast
     * and returns. Sources with viewtype "3" cannot be downloaded and show a message instead.
     */
    public void download(boolean fromDialog) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(this, R.string.detail_net_error);
            return;
        }
        if (!fromDialog && isBanBook == 1 && !ReadPrefs.getBoolean(this, adultConfirmKey)) {
            if (TextUtils.isEmpty(AppConfig.user.uid)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                showAdultDialog(null, null, 0);
            }
        } else {
            if (TextUtils.isEmpty(bookId) || bigBook == null) {
                return;
            }
            BookPartBean partList = currentPartList();
            SourceBean sourceBean = currentSource();
            if (sourceBean == null) {
                return;
            }
            boolean toRead = TextUtils.equals(sourceBean.viewtype, "3");
            if (toRead) {
                ToastUtils.showMessage(BookDetailActivity.this, getString(R.string.down_migu));
                return;
            }
            NetworkUtils.reportAction(this, "10", null, bookId + "");
            Intent intent = new Intent(this, DownloadComicActivity.class);
            intent.putExtra("bigBookBean", bigBook);
            // The last-read chapter id from the history field set by updateCollectionView is
            // passed as partid, or an empty string when there is no history.
            intent.putExtra("partid", history == null ? "" : String.valueOf(history.getCID()));
            // The chapter list goes into the intent only when it has fewer than 300 entries: 299
            // chapters are passed, 300 are not. Larger lists stay out of the intent's extras.
            if (partList != null && partList.bookPartList != null && partList.bookPartList.size() < 300) {
                intent.putExtra("bookPartBean", partList);
            }
            // Request code 1. onActivityResult forwards the result to the current fragment and
            // then fetches the account again.
            startActivityForResult(intent, 1);
        }
    }

    /** 切换收藏状态 */
    public void toggleCollection() {
        // 用户是否登陆
        if (!collected && TextUtils.isEmpty(AppConfig.user.uid)) {
            // 没有登陆，跳转至登陆页面
            Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
            // Only adding needs a login; a logged-out user can still remove a book already marked
            // collected. Request code 5 is among those after which onActivityResult fetches the
            // account again.
            startActivityForResult(intent, 5);
            ToastUtils.showResource(this, R.string.login_collection);
            return;
        }

        // The book and a source must be known before the flag changes, so these checks run before
        // collected is flipped.
        if (TextUtils.isEmpty(bookId) || bigBook == null) {
            return;
        }

        SourceBean sourceBean = currentSource();
        if (sourceBean == null) {
            return;
        }
        // The flag flips first. Each branch then reports the action, calls syncCollection with the
        // matching flag and updates the local bookrack, so the table and the button follow
        // collected.
        collected = !collected;
        if (collected) {
            NetworkUtils.reportFlagAction(this, "9", null, bookId + "", FLAG_TRUE);
            clearReadPrivileges();
            syncCollection(bookId, FLAG_TRUE);
            // DownloadStarter.start runs on a new plain thread, off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadStarter.start(getApplicationContext(), bookId);
                }
            }).start();

            BookrackDao.add(dbManager, bigBook, sourceBean);
            ToastUtils.showResource(this, R.string.add_bookrack);
        } else {
            NetworkUtils.reportFlagAction(this, "9", null, bookId + "", FLAG_FALSE);
            syncCollection(bookId, FLAG_FALSE);
            BookrackDao.remove(dbManager, bookId);
            ToastUtils.showResource(this, R.string.remove_bookrack);
        }
        updateCollectionView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs the book, the chosen chapter and the user account. If the account is missing and
     * nobody is logged in, it opens login. In every missing case it returns without showing the
     * purchase dialog. The dialog gets a VipPartReadBean built from book, chapter and account
     * fields, and is started with request code 2.
     */
    public void buyPart(final PartInfoBean clickPart, List<PartInfoBean> partList) {

        if (bigBook == null || clickPart == null || userAccount == null) {
            if (userAccount == null && TextUtils.isEmpty(AppConfig.user.uid)) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivityForResult(loginIntent, 5);
            }
            return;
        }

        VipPartReadBean vipPartReadBean = new VipPartReadBean(
                bigBook.booklevel
                , partList
                , clickPart.getName()
                , null
                , clickPart.currentprice
                , userAccount.usingdeposit
                , userAccount.usingpresent
                , bigBook.source.book_id
                , clickPart.getPart_id()
                , bigBook.buytype
                , clickPart.monthtype
                , clickPart.sourceprice
                , false
                , null
                , bookId + ""
                , bigBook.bigbook_name
        );

        vipPartReadBean.chargetype = bigBook.chargetype;
        BuyPartDialogActivity.start(BookDetailActivity.this, vipPartReadBean, 2);
    }

    /**
     * Every result is first forwarded to the fragment on the current page. The account is fetched
     * again after any result except a successful purchase (request code 2 with RESULT_OK). For
     * example, returning from login (code 5) or from the VIP order screen (code 3) refreshes the
     * monthly status that readPart and the VIP button read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragments != null && viewPager.getCurrentItem() < fragments.size()) {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode != 2 || resultCode != RESULT_OK) {
            requestUserAccount(AppConfig.user.uid);
        }
    }

    /**
     * Removes this activity from the listeners it set on views and restores a plain white scrim in
     * place of the blurred bitmap drawable. It unregisters from EventBus, matching the register in
     * onCreate, before the base class finishes destruction.
     */
    @Override
    protected void onDestroy() {
        if (appBarLayout != null) {
            appBarLayout.setOnClickListener(null);
            appBarLayout.removeOnOffsetChangedListener(this);
        }

        if (collapsingLayout != null) {
            collapsingLayout.setOnClickListener(null);
            collapsingLayout.setContentScrimColor(Color.WHITE);
        }

        if (tabLayout != null) {
            tabLayout.setOnClickListener(null);
            tabLayout.setOnTabSelectedListener(null);
        }

        if (collectionButton != null) {
            collectionButton.setOnClickListener(null);
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(null);
        }

        if (readButton != null) {
            readButton.setOnClickListener(null);
        }

        if (downloadButton != null) {
            downloadButton.setOnClickListener(null);
        }

        if (discussButton != null) {
            discussButton.setOnClickListener(null);
        }

        if (h5GameButton != null) {
            h5GameButton.setOnClickListener(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Starts TabSelectActivity only when ActivityStack does not already hold it, so repeated back
     * presses do not stack extra copies.
     */
    public void openTabSelect() {
        if (!ActivityStack.contains(TabSelectActivity.class))
            startActivity(new Intent(this, TabSelectActivity.class));
    }

    /**
     * The back key also makes sure the tab screen exists before the default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openTabSelect();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exceptions from the default back handling are swallowed, so a failed back press leaves the
     * page open.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Bottom dialog that asks the user to confirm adult content. Yes stores the remember box
     * state, then either opens the reader when a chapter was passed or, when called with nulls
     * from download, restarts the download with fromDialog true. No stores false. Either button
     * dismisses the menu, and tapping outside cancels it without storing anything.
     */
    private void showAdultDialog(final PartInfoBean partInfo, final BookPartBean bookPart, final int startId) {
        View view = View.inflate(this, R.layout.layout_bottom_menu, null);
        final BottomMenuDialog menu = BottomMenuDialog.create(BookDetailActivity.this, view);
        final CheckBox checkIsEigthteen = (CheckBox) view.findViewById(R.id.check_box_eigthteen);
        checkIsEigthteen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_yes:
                        // Storing the box state means an unchecked box lets this one action
                        // through but asks again next time.
                        ReadPrefs.putBoolean(BookDetailActivity.this, adultConfirmKey, checkIsEigthteen.isChecked());
                        if (partInfo != null || bookPart != null) {
                            ComicPortraitViewActivity.start(BookDetailActivity.this, bigBook, partInfo.getPart_id(), startId, bookPart.bookPartList);
                        } else {
                            download(true);
                        }
                        break;
                    case R.id.tv_no:
                        ReadPrefs.putBoolean(BookDetailActivity.this, adultConfirmKey, false);
                        break;
                }
                menu.dismiss();
            }
        };

        view.findViewById(R.id.tv_no).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_yes).setOnClickListener(clickListener);

        menu.setOutsideCancelable(true);
        menu.show(BottomMenuDialog.FROM_BOTTOM);
    }

}
