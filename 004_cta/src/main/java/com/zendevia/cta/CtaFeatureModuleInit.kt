/*
 * Sets up the CTA feature's shared objects in a DiModule. A resource provider and a video router
 * are each built from a dependency the module supplies. The Video and VideoCtaClickNotifier types
 * are both answered by the router binding.
 */
package com.zendevia.cta

import com.zendevia.cta.internal.CtaResourceProvider
import com.zendevia.cta.video.Video
import com.zendevia.cta.video.VideoCtaClickNotifier
import com.zendevia.cta.video.internal.VideoCtaRouter
import com.zendevia.di.module.DiModule

/**
 * Registers the CTA feature's singletons in the dependency injection module.
 */
internal object CtaFeatureModuleInit: (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        module.apply {
            singleProvide {
                CtaResourceProvider(provideWithoutParams())
            }

            singleProvide {
                VideoCtaRouter(provideWithoutParams())
            }

            // Video gets no instance of its own: it resolves the VideoCtaRouter binding, so anyone
            // asking for Video receives the router registered above.
            singleProvide<Video> {
                provideWithoutParams<VideoCtaRouter>()
            }

            singleProvide<VideoCtaClickNotifier> {
                provideWithoutParams<VideoCtaRouter>()
            }
        }
    }
}
