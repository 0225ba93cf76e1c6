/*
 * Wraps executeAsync of the Mongo count operation so that its callback carries a transaction
 * before the operation starts. An FRSingleResultCallback that already holds a transaction keeps
 * it. Otherwise the factory's current transaction is attached, when one exists. The original
 * binding and callback are then always passed to $fr$executeAsync.
 */
package java.mixins.fusionreactor.api.mongo;

import java.management.fusionreactor.ITransaction;
import java.management.fusionreactor.Management;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;

@ClassMatcher(value = { "com/mongodb/operation/CountOperation" }, packageRestraint = "com/mongodb", interfaceType = AsyncReadOperation.FRAsyncReadOperation.class)
public class AsyncReadOperation<T> {

	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncReadOperation$Proxy$1", newName = "com/mongodb/binding/AsyncReadBinding"),
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/AsyncReadOperation$Proxy$2", newName = "com/mongodb/async/SingleResultCallback") })
	void executeAsync(AsyncReadOperation<T>.Proxy$1 binding, AsyncReadOperation<T>.Proxy$2<T> callback) {
		// Only callbacks with the mixin interface can store the transaction; any other callback
		// goes through as is.
		if (callback instanceof SingleResultCallback.FRSingleResultCallback) {
			ITransaction txn = ((SingleResultCallback.FRSingleResultCallback) callback).$fr$getTxn();
			if (txn != null) {
				((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
			} else {
				// A null current transaction leaves the callback's slot empty.
				txn = Management.getTransactionFactory().currentTransaction();
				if (txn != null) {
					((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(txn);
				}
			}
		}
		$fr$executeAsync(binding, callback);
	}
	
	void $fr$executeAsync(AsyncReadOperation<T>.Proxy$1 binding, AsyncReadOperation<T>.Proxy$2<T> callback) {}

	private class Proxy$2<T> {
	}

	private class Proxy$1 {
	}

	// A marker interface referenced by the class matcher, with no members.
	public interface FRAsyncReadOperation {

	}
	
}
