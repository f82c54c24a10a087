// Stand-in for an outside SDK's activity base class (known only as TempAlertActivityExecuteTask_'s superclass); the SDK is absent, so it adds nothing.
package com.cat;

import android.app.Activity;

public class an extends Activity
{
}
