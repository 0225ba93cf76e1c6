/*
 * Adds a transaction field to the Mongo async iterables, except the three that MapReduceIterable
 * handles, and uses it in two ways. The execute wrappers copy this iterable's transaction onto the
 * iterable returned by the inner call, so a chain of iterables shares one transaction. The
 * batchCursor, into, forEach and first wrappers put it on an FRSingleResultCallback before
 * delegating, so that callback's onResult can link its work to it. Nothing here asks the factory
 * for the current transaction. The field holds only what a caller of $fr$setTransaction stored.
 */
package java.mixins.fusionreactor.api.mongo;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.util.Collection;

@ClassMatcher(clazzExcludes = { "com/mongodb/async/client/MapReduceIterableImpl",
		"com/mongodb/async/client/AggregateIterableImpl",
		"com/mongodb/async/client/DistinctIterableImpl" }, implementz = { "com/mongodb/async/client/MongoIterable" }, packageRestraint = "com/mongodb/", interfaceType = MongoIterable.FRMongoIterable.class)
public abstract class MongoIterable<TResult> {

	// This field is null by default. While it stays null, every wrapper below delegates without
	// touching its arguments or result.
	@FieldMixin
	private ITransaction $fr$transaction;

	@MixinMethod
	public ITransaction $fr$getTransaction() {
		return $fr$transaction;
	}

	@MixinMethod
	public void $fr$setTransaction(ITransaction transaction) {
		$fr$transaction = transaction;
	}

	// The execute wrapper for find operations. Proxy$1 maps to MongoIterable and Proxy$2 to
	// FindOperation.
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$1", newName = "com/mongodb/async/client/MongoIterable"),
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$2", newName = "com/mongodb/operation/FindOperation") })
	private MongoIterable<TResult>.Proxy$1<TResult> execute(MongoIterable<TResult>.Proxy$2<TResult> readOperation) {

		MongoIterable<TResult>.Proxy$1<TResult> it = $fr$execute(readOperation);

		ITransaction transaction = $fr$getTransaction();
		if (transaction != null) {
			// The result gets the transaction only if it carries the mixin. For example, a find
			// returning another iterable in com/mongodb picks up this iterable's transaction.
			if (it instanceof MongoIterable.FRMongoIterable) {
				((MongoIterable.FRMongoIterable) it).$fr$setTransaction(transaction);
			}
		}

		return it;
	}

	private MongoIterable<TResult>.Proxy$1<TResult> $fr$execute(MongoIterable<TResult>.Proxy$2<TResult> readOperation) {return null;}


	// In this overload the mappings swap roles: Proxy$2 is the returned MongoIterable and Proxy$1
	// the ListIndexesOperation.
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$2", newName = "com/mongodb/async/client/MongoIterable"),
								 @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$1", newName = "com/mongodb/operation/ListIndexesOperation") })
	private Proxy$2<TResult> execute(Proxy$1<TResult> operation) {
		
		MongoIterable<TResult>.Proxy$2<TResult> it = $fr$execute(operation);

		// A null result from the inner call is returned as is.
		if (it != null) {
			ITransaction transaction = $fr$getTransaction();
			if (transaction != null) {
				if (it instanceof MongoIterable.FRMongoIterable) {
					((MongoIterable.FRMongoIterable) it).$fr$setTransaction(transaction);
				}
			}
		}

		return it;
	}

	private Proxy$2<TResult> $fr$execute(Proxy$1<TResult> operation) {return null;}

	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$1", newName = "com/mongodb/async/AsyncBatchCursor"),
			@Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$2", newName = "com/mongodb/async/SingleResultCallback") })
	void batchCursor(MongoIterable<TResult>.Proxy$2<MongoIterable<TResult>.Proxy$1<TResult>> callback) {

		// This sets the callback's transaction unconditionally, replacing any transaction already
		// stored on it. The executor wrappers keep an existing one instead.
		if ((this.$fr$getTransaction() != null) && (callback instanceof SingleResultCallback.FRSingleResultCallback)) {
			((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(this.$fr$getTransaction());
		}

		$fr$batchCursor(callback);
	}
	

	void $fr$batchCursor(MongoIterable<TResult>.Proxy$2<MongoIterable<TResult>.Proxy$1<TResult>> callback) {return;}
	
	// The same transaction hand-off for into, where the callback receives the filled target
	// collection.
	@MethodReplacer(mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$2", newName = "com/mongodb/async/SingleResultCallback"))
	<A extends Collection<? super TResult>> void into(A target, Proxy$2<A> callback) {
		if ((this.$fr$getTransaction() != null) && (callback instanceof SingleResultCallback.FRSingleResultCallback)) {
			((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(this.$fr$getTransaction());
		}
		
		$fr$into(target, callback);
	}
	
	<A extends Collection<? super TResult>> void $fr$into(A target, Proxy$2<A> callback) {return;}

	// The same hand-off for forEach. Block is applied per result, and the Void callback signals
	// completion.
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$1", newName = "com/mongodb/Block"),
								 @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$2", newName = "com/mongodb/async/SingleResultCallback")})
	void forEach(Proxy$1<? super TResult> block, Proxy$2<Void> callback) {
		if ((this.$fr$getTransaction() != null) && (callback instanceof SingleResultCallback.FRSingleResultCallback)) {
			((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(this.$fr$getTransaction());
		}
		
		$fr$forEach(block, callback);
	}
	
	void $fr$forEach(Proxy$1<? super TResult> block, Proxy$2<Void> callback) {
		return;
	}
	
	// The same hand-off for first, whose callback receives a single result.
	@MethodReplacer(mappings = { @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MongoIterable$Proxy$2", newName = "com/mongodb/async/SingleResultCallback") })
	void first(Proxy$2<TResult> callback) {
		if ((this.$fr$getTransaction() != null) && (callback instanceof SingleResultCallback.FRSingleResultCallback)) {
			((SingleResultCallback.FRSingleResultCallback) callback).$fr$setTxn(this.$fr$getTransaction());
		}
		
		$fr$first(callback);
	}
	
	void $fr$first(Proxy$2<TResult> callback) {
		return;
	}
	
	private class Proxy$1<TResult> {
	}

	private class Proxy$2<T> {
	}

	// Implemented through the mixin methods so the execute wrappers can set the transaction on a
	// returned iterable.
	public interface FRMongoIterable {

		void $fr$setTransaction(ITransaction transaction);

		ITransaction $fr$getTransaction();

	}

}
