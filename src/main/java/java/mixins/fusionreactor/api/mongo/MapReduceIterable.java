/*
 * Gives the map-reduce, aggregate and distinct iterable implementations a transaction field with
 * accessors. Their execute is wrapped so that the transaction they hold is copied onto the
 * iterable that execute returns. The MongoIterable wrappers on that result (batchCursor, into,
 * forEach, first) can then hand the same transaction on to their callbacks.
 */
package java.mixins.fusionreactor.api.mongo;

import java.management.fusionreactor.ITransaction;
import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;

@ClassMatcher(value = { "com/mongodb/async/client/MapReduceIterableImpl",
		"com/mongodb/async/client/AggregateIterableImpl",
		"com/mongodb/async/client/DistinctIterableImpl" }, interfaceType = MapReduceIterable.FRMapReduceIterable.class)
public class MapReduceIterable<TResult> {

	// This field is null until $fr$setTransaction is called; execute only reads it.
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


	@MethodReplacer(mappings = @Mapping(oldName = "java/mixins/fusionreactor/api/mongo/MapReduceIterable$Proxy$1", newName = "com/mongodb/async/client/MongoIterable"))
	MapReduceIterable<TResult>.Proxy$1<TResult> execute() {
		// The inner call runs first, so the transaction is copied onto the object it actually
		// produced.
		MapReduceIterable<TResult>.Proxy$1<TResult> it = $fr$execute();

		ITransaction transaction = $fr$getTransaction();
		// With no transaction nothing is copied, and the result is returned exactly as produced.
		if (transaction != null) {
			// A result lacking the FRMongoIterable mixin cannot store the transaction, so it is
			// returned without one.
			if (it instanceof MongoIterable.FRMongoIterable) {
				((MongoIterable.FRMongoIterable) it).$fr$setTransaction(transaction);
			}
		}

		return it;
	}

	MapReduceIterable<TResult>.Proxy$1<TResult> $fr$execute() {return null;}


	private class Proxy$1<TResult> {
	}


	// Implemented through the mixin methods above, so other wrappers can set or read the
	// transaction after a cast.
	public interface FRMapReduceIterable {

		void $fr$setTransaction(ITransaction transaction);

		ITransaction $fr$getTransaction();
	}

}
