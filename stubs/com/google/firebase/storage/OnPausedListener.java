// Stand-in for Firebase Storage's task listener (not served here).
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT>
{
	void onPaused( ProgressT snapshot );
}
