// Stands in for the SDK's DI module (com.zendevia.di.parameter): the parameters' older name.
package com.zendevia.di.parameter

typealias ParametersHolder = com.zendevia.di.common.ParametersHolder
