/*
 * Hosts the app's four main tabs in a pager with swiping disabled, driven by a bottom radio group.
 * It also keeps PlayMusicService started and bound, so play requests can ask whether music is
 * playing. loadContentView builds the fragments and pager through init, initialized registers a
 * receiver for two broadcast actions, and initMethod starts and then binds the service. onDestroy
 * unregisters the receiver and stops the service. musicPlayer stays null until onServiceConnected
 * runs, so both places that read it check for null first.
 */
package com.mitanix.mine.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mitanix.mine.MusicPlayListener;
import com.mitanix.mine.MyView.NoSlideViewPage;
import com.mitanix.mine.R;
import com.mitanix.mine.common.activities.BaseActivity;
import com.mitanix.mine.common.utils.PreferencesUtils;
import com.mitanix.mine.common.utils.ToastUtils;
import com.mitanix.mine.myadapter.IndexPageAdapter;
import com.mitanix.mine.myadapter.MusicListAdapter;
import com.mitanix.mine.myfragment.DynamicFragment;
import com.mitanix.mine.myfragment.FirstFrgment;
import com.mitanix.mine.myfragment.FourthFragment;
import com.mitanix.mine.myfragment.HomeFragment;
import com.mitanix.mine.myfragment.MyFragment;
import com.mitanix.mine.myfragment.SignerFragment;
import com.mitanix.mine.service.PlayMusicService;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen; it is its own tab-change listener and answers MusicPlayListener.isPlaying calls.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,MusicPlayListener {

    Button btn;
    private RadioButton radioHome,radiosigner,radioDynamic,radioMine;
    private RadioGroup radioGroup;
    private HomeFragment homeFragment;
    private Fragment firstFragment,secondFragment,fourthFragment;
    private ImageView iv_add;
    private List<Fragment> fragmentList;
    private SignerFragment signerFragment;
    private DynamicFragment dynamicFragment;
    private MyFragment myFragment;
    private NoSlideViewPage viewPager;
    /**
     * Set from the binder in onServiceConnected; null until the binding completes.
     */
    private PlayMusicService.IMusicPlayer musicPlayer;
    private PlayMusicService musicService;
    private ServiceConnection conn;
    private MusicListAdapter musicListAdapter;
    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long mExitTime;
    /**
     * Created in initialized and registered in registerBrocast; onDestroy unregisters it.
     */
    private MyReceiver receiver;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_main);

        Log.e("tag", PreferencesUtils.getInt(this, "id") + "--------------");

        // Runs right after the layout is inflated, because init looks up the radio group and pager
        // in that layout.
        init();

    }

    @Override
    protected void initView() {
        iv_add = (ImageView) findViewById(R.id.iv_add);
        radioHome =(RadioButton)findViewById(R.id.shouye);
        radiosigner=(RadioButton)findViewById(R.id.geshou);
        radioDynamic=(RadioButton)findViewById(R.id.dynamic);
        radioMine=(RadioButton)findViewById(R.id.mine);

    }

    @Override
    protected void initialized() {

        // The receiver must exist before registerBrocast passes it to registerReceiver.
        receiver=new MyReceiver();
        registerBrocast();
    }

    @Override
    protected void setListener() {
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddActivity.class);
            }
        });
    }

    /**
     * Because the service is started before it is bound, it keeps running after this activity
     * unbinds, until stopService is called in onDestroy.
     */
    @Override
    protected void initMethod() {
        //启动服务
        this.startService();

        //绑定服务
        this.bindMusicService();

    }

    //启动服务
    public void startService() {
        Intent intent = new Intent(this, PlayMusicService.class);
        // Calls Context.startService(Intent); the no-argument method of the same name only wraps
        // this call.
        startService(intent);
    }

    //关闭服务
    public void stopService() {
        Intent intent = new Intent(this, PlayMusicService.class);
        stopService(intent);
    }

    //绑定服务
    private void bindMusicService() {
        Intent intent = new Intent(this, PlayMusicService.class);
        conn = new ServiceConnection() {
            //服务连接
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                Log.e("connection", "onServiceConnected");
                // The same binder is cast to both IMusicPlayer and MusicBinder, so the service's
                // binder must implement both, or these casts throw ClassCastException.
                musicPlayer = (PlayMusicService.IMusicPlayer) service;
                musicService = ((PlayMusicService.MusicBinder) service).getService();
                if(musicPlayer!=null){
                }

            }

            //取消连接
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on
        // the main thread, so musicPlayer is still null right after this returns.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Opens RecommendActivity for whatever view is passed in; this class does not register it as a
     * listener.
     */
    public void onClick(View v) {
        Intent intent = new Intent(this, RecommendActivity.class);
        startActivity(intent);
    }

    @Override
    protected void backEvent() {
        // Two presses within 2000 ms exit. For example, a press at 10000 with mExitTime 0 shows
        // the toast and stores 10000; a press at 11500 differs by 1500 and finishes, while a press
        // at 12500 would toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    public void init()
    {



        homeFragment=new HomeFragment();
        fourthFragment=new FourthFragment();

        //viewpager上填充的Fragment数据
        signerFragment=new SignerFragment();
        fragmentList=new ArrayList<>();

        dynamicFragment=new DynamicFragment();
        firstFragment=new FirstFrgment();
        myFragment=new MyFragment();
        // The add order fixes each tab's page index: home 0, signer 1, dynamic 2, my 3.
        // onCheckedChanged assumes this mapping.
        fragmentList.add(homeFragment);
        fragmentList.add(signerFragment);
        fragmentList.add(dynamicFragment);
        fragmentList.add(myFragment);

        //初始化控件
        radioGroup=(RadioGroup)findViewById(R.id.radiogroup);
        RadioButton radioButton=(RadioButton)findViewById(R.id.shouye);
        // Home is checked before the change listener is attached below, so this first check does
        // not run onCheckedChanged, and the tab icons stay as the layout sets them.
        radioButton.setChecked(true);
        // With paging disabled, tabs change only through setCurrentItem in onCheckedChanged. An
        // offscreen limit of fragmentList.size(), which is 4, keeps every page alive once created.
        viewPager=(NoSlideViewPage)findViewById(R.id.main_content);

        //设置ViewPager不具备滑动效果
        viewPager.setPagingEnabled(false);

        //设置预加载页面数量
        viewPager.setOffscreenPageLimit(fragmentList.size());

        //设置ViewPager适配器
        viewPager.setAdapter(new IndexPageAdapter(getSupportFragmentManager(),fragmentList));

        //设置监听
        radioGroup.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id falls to default with position still 0, which moves the pager to the home
        // page without recoloring any tab.
        int position=0;
        switch (checkedId)
        {
            case R.id.shouye:
                position=0;
                // Each case gives the chosen tab its selected icon and yellowCol text, and resets
                // the other three to their normal icons and grayCol text.
                setBgAndTxtColor(radioHome, R.mipmap.tabbar_home_selecte,R.color.yellowCol);
                setBgAndTxtColor(radiosigner, R.mipmap.tabbar_singer_normal,R.color.grayCol);
                setBgAndTxtColor(radioDynamic, R.mipmap.tabbar_dynamic_normal,R.color.grayCol);
                setBgAndTxtColor(radioMine, R.mipmap.tabbar_my_normal,R.color.grayCol);
                break;
            case R.id.geshou:
                position=1;
                setBgAndTxtColor(radiosigner, R.mipmap.tabbar_singer_selecte,R.color.yellowCol);
                setBgAndTxtColor(radioHome, R.mipmap.tabbar_home_normal,R.color.grayCol);
                setBgAndTxtColor(radioDynamic, R.mipmap.tabbar_dynamic_normal,R.color.grayCol);
                setBgAndTxtColor(radioMine, R.mipmap.tabbar_my_normal,R.color.grayCol);
                break;
            case R.id.dynamic:
                position=2;
                setBgAndTxtColor(radioDynamic, R.mipmap.tabbar_dynamic_selecte,R.color.yellowCol);
                setBgAndTxtColor(radioHome, R.mipmap.tabbar_home_normal,R.color.grayCol);
                setBgAndTxtColor(radiosigner, R.mipmap.tabbar_singer_normal,R.color.grayCol);
                setBgAndTxtColor(radioMine, R.mipmap.tabbar_my_normal,R.color.grayCol);
                break;
            case R.id.mine:
                position=3;
                setBgAndTxtColor(radioMine, R.mipmap.tabbar_my_selecte,R.color.yellowCol);
                setBgAndTxtColor(radioHome, R.mipmap.tabbar_home_normal,R.color.grayCol);
                setBgAndTxtColor(radioDynamic, R.mipmap.tabbar_dynamic_normal,R.color.grayCol);
                setBgAndTxtColor(radiosigner, R.mipmap.tabbar_singer_normal,R.color.grayCol);
                break;
            default:
                break;
        }

        //切换碎片
        if(viewPager.getCurrentItem()!=position){
            // Skips setCurrentItem when the pager already shows that page.
            viewPager.setCurrentItem(position);
        }
    }
    /**
     *动态改变按钮的背景图片和文字颜色
     */
    public void setBgAndTxtColor( RadioButton radio,int drawableId ,int colorId) {
        // The drawable goes on top at its intrinsic size, and the left, right and bottom drawables
        // are set to null.
        Drawable drawable = getResources().getDrawable(drawableId);
        //第一个参数左，第二个参数上，第三个右，第四个下
        radio.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        radio.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Only this two-argument variant is overridden; the one-argument onSaveInstanceState is not
     * overridden in this class.
     */
    @Override
    public void onSaveInstanceState(Bundle outState,PersistableBundle outPersistentState){
        //不调用super.onSaveInstanceState
    }

    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // performClick checks the signer radio button, which runs onCheckedChanged and moves
            // the pager to page 1.
            if(intent.getAction().equals("com.ctech.moreclick")){
                radiosigner.performClick();
            }else if(intent.getAction().equals("music.play")){
                // If the service has not bound yet, a music.play broadcast does nothing, not even
                // the toast.
                if(musicPlayer!=null){
                    if(musicPlayer.isPlaying()){
                        Intent songintent = new Intent(MainActivity.this,SongDetActivity.class);
                        startActivity(songintent);
                    }else{
                        ToastUtils.showShort(MainActivity.this,"当前暂无播放歌曲");
                    }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播并停止服务
        unregisterReceiver(receiver);
        stopService();
    }

    public void registerBrocast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ctech.moreclick");
        filter.addAction("music.play");
        // The receiver is registered at runtime, so only broadcasts sent while this activity is
        // alive reach MyReceiver.
        registerReceiver(receiver, filter);
    }

    @Override
    public void isPlaying() {

        // Unlike the music.play broadcast, this path stays silent when nothing is playing.
        if(musicPlayer!=null){
            if(musicPlayer.isPlaying()){
                Intent intent = new Intent(this,SongDetActivity.class);
                startActivity(intent);
            }
        }

    }
}
