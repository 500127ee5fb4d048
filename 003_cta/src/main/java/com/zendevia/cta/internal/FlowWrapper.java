/*
 * Exposes a MutableStateFlow only as a read-side Flow; collecting it subscribes upstream with the
 * caller's collector wrapped in a DelegatingFlowCollector.
 */
package com.zendevia.cta.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Flow that collects the wrapped state flow through a delegating collector.
 */
public final class FlowWrapper implements Flow {
    public final Flow upstream;

    public FlowWrapper(MutableStateFlow flow) {
        upstream = flow;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = upstream.collect(new DelegatingFlowCollector(collector), continuation);
        // The suspension marker is passed back unchanged so the coroutine can resume later; any
        // other finished result is reported as Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
