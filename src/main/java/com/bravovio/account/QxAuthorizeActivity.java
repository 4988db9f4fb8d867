/*
 * Runs the account authorization screen: it reads a listener id from the launching intent and
 * shows an AccountSelectFragment that receives the same id. It reports the outcome through
 * AuthorizeListeners. Confirm dismisses the listener and finishes, and back at the root of the
 * fragment stack cancels it. The listener is removed in onDestroy once the activity is finishing.
 * Dialogs share one fragment tag, so at most one AccountDialogFragment is looked up, reconfigured
 * and shown at a time.
 */
package com.bravovio.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import ui.util.StatusBarUtils;

public class QxAuthorizeActivity extends AppCompatActivity
{
    /**
     * Holds -1 when the intent lacks the extra and stays 0 if there is no intent at all.
     */
    private int listenerId;

    /**
     * Reuses the fragment already registered under the shared tag, so repeated calls reconfigure
     * one dialog instead of stacking new ones. Message, cancelability, style and listener are
     * reset on every call.
     */
    private AccountDialogFragment getOrCreateDialog( int type, int messageId, boolean cancelable, DialogInterface.OnDismissListener listener )
    {
        FragmentManager fm = getSupportFragmentManager();
        AccountDialogFragment dialog = ( AccountDialogFragment ) fm.findFragmentByTag( AccountDialogFragment.tag );
        if ( dialog == null )
        {
            dialog = new AccountDialogFragment();
        }

        dialog.setMessage( messageId );
        dialog.setCancelable( cancelable );
        dialog.setDialogStyle( type );
        dialog.setDismissListener( listener );

        return dialog;
    }

    /**
     * Only type 1 produces a dialog, non-cancelable and without a dismiss listener. Any other type
     * returns null, which makes showPageFragment do nothing.
     */
    private DialogFragment createFragment( int type )
    {
        switch ( type )
        {
            case 1:
            {
                return getOrCreateDialog( type, R.string.dialogMessage, false, null );
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * The listener is told of the result before finish, and onDestroy removes it afterwards.
     */
    void finishWithResult()
    {
        AuthorizeListeners.dismissListener( listenerId );
        finish();
    }

    void dismissDialog()
    {
        // A finishing activity skips the lookup, since its fragments are being torn down anyway.
        if (isFinishing())
        {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = ( DialogFragment ) fm.findFragmentByTag( AccountDialogFragment.tag);
        if ( df != null && df.isAdded() )
        {
            // Allowing state loss lets the dismissal go through even after the activity has saved
            // its state.
            df.dismissAllowingStateLoss();
        }
    }

    public void popBackStack()
    {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    void showFragment( final Fragment fragment )
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Not added to the back stack, so back on this fragment falls through to finishing the
        // activity.
        ft.replace( R.id.fragmentContainer, fragment ).commit();
    }

    void replaceFragment( final Fragment fragment )
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added to the back stack, so back returns to the previous fragment, and onBackPressed
        // then leaves the listener alone.
        ft.replace( R.id.fragmentContainer, fragment ).addToBackStack( null ).commit();
    }

    void showPageFragment( int fragmentType )
    {
        if (isFinishing())
        {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment newFragment = createFragment( fragmentType );
        // A reused dialog that is already added is skipped, so the same fragment is never added
        // twice under the tag.
        if ( newFragment != null && !newFragment.isAdded() )
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add( newFragment, AccountDialogFragment.tag );
            ft.commitAllowingStateLoss();
            // Runs the add at once, so a later findFragmentByTag, as in dismissDialog, already
            // sees the dialog.
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Cancels the listener before the default back handling only when it finishes the
        // activity; with a fragment on the back stack, back only pops it.
        if ( getSupportFragmentManager().getBackStackEntryCount() == 0 )
        {
            AuthorizeListeners.cancelListener( listenerId );
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Intent intent = getIntent();
        if ( intent != null )
        {
            // Read before the fragment is built, because the fragment gets the same id through its
            // arguments.
            listenerId = intent.getIntExtra( "extra_listener_id", -1 );
        }

        // Must come before setContentView; supportRequestWindowFeature after content is set
        // throws.
        supportRequestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.authorizeLayout );
        StatusBarUtils.setStatusBarColor2( this, Color.TRANSPARENT );

        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        toolbar.setTitleTextColor( getResources().getColor( R.color.toolbarTitleColor ) );
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setTitle( R.string.actionBarTitle );
        }

        Fragment fragment = new AccountSelectFragment();
        Bundle args = new Bundle();
        args.putInt( "extra_listener_id", listenerId );
        fragment.setArguments( args );
        // savedInstanceState is not checked, so on recreation a new AccountSelectFragment replaces
        // the one the system restored.
        showFragment( fragment );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.authorizeMenu, menu );
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Removed once the activity finishes, whether the user left through confirm, back or
        // anything else. A configuration change keeps it for the recreated activity.
        if (isFinishing())
        {
            AuthorizeListeners.removeListener( listenerId );
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();
        if ( id == android.R.id.home )
        {
            // The toolbar's up arrow goes through the same back handling, including the cancel
            // rule.
            onBackPressed();
        }
        else if ( id == R.id.confirmButton )
        {
            finishWithResult();
        }

        // Every item is reported as handled, including ids matched by neither branch.
        return true;
    }
}
