// Stands in for the SDK's view options (com.zendevia.viewoptions): how the CTA button is laid out.
package com.zendevia.viewoptions

object CtaOption {
    enum class CtaMode { FULL_WIDTH, COMPACT, SIZE_TO_FIT }
}
