/*
 * Stand-in for the engine's native code: ExpansionHelper's native methods record each call beside
 * OnyxActivity's.
 */
package com.calranor.OnyxEngine.shadows;

import com.calranor.OnyxEngine.ExpansionHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ExpansionHelper.class)
public class ShadowExpansionHelper
{
	@Implementation
	protected static void onMainExpansionMountStateChanged(int a_state)
	{
		ShadowOnyxActivity.record("onMainExpansionMountStateChanged", a_state);
	}

	@Implementation
	protected static void onPatchExpansionMountStateChanged(int a_state)
	{
		ShadowOnyxActivity.record("onPatchExpansionMountStateChanged", a_state);
	}
}
