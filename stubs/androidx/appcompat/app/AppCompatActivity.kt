// Stand-in for androidx.appcompat's AppCompatActivity: the AAR needs Android's resource build,
// which this Maven build lacks, so the screen runs on the plain framework Activity.
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()
