/*
 * Runs the authorization screen for key-driven devices. It hides the toolbar and starts the flow
 * with an AuthorizeAccountFragment that gets the listener id from the intent. Like the phone
 * activity, it reports confirm, back at the root and final teardown through dismissListener,
 * cancelListener and removeListener on AuthorizeListeners. It also lets a fragment install a
 * KeyEventHandler. While one is set, that handler takes every key event in place of normal
 * dispatch.
 */
package com.bravovio.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import input.keys.KeyEventHandler;

public class QxTvAuthorizeActivity extends AppCompatActivity
{
    /**
     * Holds -1 when the extra is missing and the field default 0 when there is no intent.
     */
    private int listenerId;

    private KeyEventHandler keyHandler;

    private AccountDialogFragment getOrCreateDialog( int type, int messageId, boolean cancelable, DialogInterface.OnDismissListener listener )
    {
        // Finds any dialog already under the shared tag and reconfigures it, so only one
        // AccountDialogFragment exists for that tag.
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
     * Type 1 maps to a non-cancelable dialog with no dismiss listener; any other type gives null
     * and no dialog is shown.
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

    void finishWithResult()
    {
        // The result goes to the listener before finishing; removal waits for onDestroy.
        AuthorizeListeners.dismissListener( listenerId );
        finish();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        // A set handler consumes every key, back included, because true is returned without
        // calling super. onBackPressed then only runs if the handler or a fragment calls it.
        if ( keyHandler != null )
        {
            keyHandler.onKeyEvent( event );
            return true;
        }
        else
        {
            return super.dispatchKeyEvent( event );
        }
    }

    void dismissDialog()
    {
        if ( isFinishing() )
        {
            // Nothing to dismiss on a finishing activity.
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment df = ( DialogFragment ) fm.findFragmentByTag( AccountDialogFragment.tag );
        if ( df != null && df.isAdded() )
        {
            // Works even after state has been saved, at the cost of that change not being kept in
            // the saved state.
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
        // Kept off the back stack, so back here finishes the activity.
        ft.replace( R.id.fragmentContainer, fragment ).commit();
    }

    void replaceFragment( final Fragment fragment )
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Pushed onto the back stack, so back pops to the prior fragment instead of cancelling.
        ft.replace( R.id.fragmentContainer, fragment ).addToBackStack( null ).commit();
    }

    public void setKeyHandler( KeyEventHandler keyHandler )
    {
        // Passing null restores normal key dispatch.
        this.keyHandler = keyHandler;
    }

    void showPageFragment( int fragmentType )
    {
        if ( isFinishing() )
        {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        DialogFragment newFragment = createFragment( fragmentType );
        // Skips a reused dialog that is already added, so the tag never holds two adds.
        if ( newFragment != null && !newFragment.isAdded() )
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add( newFragment, AccountDialogFragment.tag );
            ft.commitAllowingStateLoss();
            // Forces the add to finish now, so an immediate dismissDialog can find the dialog.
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
            // Taken from the intent before the first fragment is built, since the fragment
            // receives it too.
            listenerId = intent.getIntExtra( "extra_listener_id", -1 );
        }

        // Has to come before setContentView, or the support library throws.
        supportRequestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.authorizeLayout );
        Toolbar toolbar = findViewById( R.id.toolbar );
        // The shared layout keeps its toolbar view, but it is hidden here, so no title or up arrow
        // is shown.
        toolbar.setVisibility( View.GONE );

        Fragment fragment = new AuthorizeAccountFragment();
        Bundle args = new Bundle();
        args.putInt( "extra_listener_id", listenerId );
        fragment.setArguments( args );
        // Runs on every onCreate, recreation included, replacing whatever fragment the system
        // restored.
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
        // Removed once the activity finishes, whatever path ended it. A configuration change
        // keeps it for the recreated activity, which reports under the same id.
        if ( isFinishing() )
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
            onBackPressed();
        }
        else if ( id == R.id.confirmButton )
        {
            // Confirm is reachable only through the options menu here.
            finishWithResult();
        }

        // Returns true for every item, handled or not.
        return true;
    }
}
