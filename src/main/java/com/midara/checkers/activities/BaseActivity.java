/*
 * Shared base for screens: it inflates the subclass's layout, installs the toolbar from
 * ToolbarViewModel as the action bar, and shows titles in a board message view instead of the
 * action bar. Subclasses supply the layout and the initial title, and may override the back
 * button, the menu resource and the rules-flag hook.
 */
package com.midara.checkers.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.TextView;

import com.midara.checkers.R;
import com.midara.checkers.views.ToolbarViewModel;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    protected ToolbarViewModel toolbarViewModel;

    private TextView boardMessage;

    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Returning null leaves the board message as the layout defines it.
     */
    protected abstract String getInitialTitle();

    protected int getMenuId() {
        return R.menu.menu_empty;
    }

    protected void updateRulesFlag(Locale locale) {
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        toolbarViewModel = new ToolbarViewModel(this);
        setSupportActionBar(toolbarViewModel.getToolbar());
        // May be null when the layout has no such view; setTitle then does nothing.
        boardMessage = findViewById(R.id.board_message);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the action bar's own title, because titles are shown in the board message
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
            if (hasBackButton()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The initial title is applied only when an action bar exists.
            String title = getInitialTitle();
            if (title != null) {
                setTitle(title);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuId(), menu);
        return true;
    }

    /**
     * The subtitle goes into the toolbar's timer text, not into an action bar subtitle.
     */
    protected void setSubtitle(String subtitle) {
        toolbarViewModel.setTimerText(subtitle);
    }

    protected void setTitle(String title) {
        if (boardMessage == null) {
            return;
        }
        boardMessage.setText(title);
    }

}
