package com.zendevia.cta

import android.os.Looper.getMainLooper
import android.view.View
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FwCtaButtonViewTest {

    @Test
    fun `inflates its MaterialButton in an Activity`() {
        val host = TestHost()
        val view = FwCtaButtonView(host.activity)
        host.activity.setContentView(view)
        view.onViewCreated(30_000)
        shadowOf(getMainLooper()).idle()

        val button: MaterialButton = view.findViewById(R.id.cta)!!
        assertEquals(View.GONE, button.visibility)
    }
}
