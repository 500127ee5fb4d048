/*
 * Wraps a MutableStateFlow as a plain Flow; collecting it wraps each collector in a
 * MappingFlowCollector before collecting the underlying state flow.
 */
package com.zendevia.cta.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateFlowWrapper implements Flow {
    public final Flow flow;

    public StateFlowWrapper(MutableStateFlow flow) {
        this.flow = flow;
    }

    // Collects the wrapped flow through a MappingFlowCollector that forwards to the given collector.
    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = this.flow.collect(new MappingFlowCollector(flowCollector), continuation);
        // The suspension marker is passed back so the caller suspends; any other result is
        // replaced by Unit, the completed value of collect.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
