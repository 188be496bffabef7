/*
 * Hosts an EaseChatFragment for one conversation and passes it the launching intent's extras as
 * arguments. The screen is titled with a name stored in SpUtils under the "userId" extra. A static
 * field points at the live instance, and a new intent for a different user replaces this screen
 * rather than reusing it.
 */
package com.jalsatro.feihuaclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseActivity;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.EasyUtils;

public class ChatActivity extends BaseActivity {

    /**
     * Set in onCreate, and cleared in onDestroy only if it still points at this screen.
     */
    public static ChatActivity instance;
    private EaseChatFragment chatFragment;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        instance = this;
        userId = getIntent().getExtras().getString("userId");
        chatFragment = new EaseChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        // SpUtils is queried with the id as both key and default, so an id with no stored name
        // shows as the raw id.
        setTitleText("与"+SpUtils.getString(this,userId,userId)+"聊天中");
    }

    @Override
    public void onContentViewSet() {
        setLeftIconVisible(true);
        setLeftIconResource(R.drawable.back_arrow_white);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen relaunched for another user may already have set itself here.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String newUserId = intent.getStringExtra("userId");
        // For the same user only the title is refreshed. For a different user this screen finishes
        // and the intent is started fresh, so onCreate builds a new fragment for that user.
        if(userId.equals(newUserId)){
            setTitleText("与"+SpUtils.getString(this,userId,userId)+"聊天中");
            super.onNewIntent(intent);
        }else{
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the fragment alone; super.onBackPressed() is not called. If this is
        // the only activity in its task, MainActivity is started as well.
        chatFragment.onBackPressed();
        if (EasyUtils.isSingleActivity(this)) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
