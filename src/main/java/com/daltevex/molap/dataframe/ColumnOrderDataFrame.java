/*
 * Presents a source frame with its rows unchanged and its columns arranged by an Order, rebuilding
 * that arrangement whenever the order reports a change. The listener registered on the order
 * replaces the recipe on every kind of order event. Each new recipe reads the order afresh when it
 * builds the column index.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.order.Order;
import com.daltevex.order.OrderEvent;
import com.daltevex.order.OrderListener;

/**
 * Ordering of columns in an immutable data frame.
 *
 */
public class ColumnOrderDataFrame<R, C, V> extends ReMappedDataFrame<R, C, V> {

	final private Order<C> order;

	/**
	 * Assigned once, from the listener's instance initializer, and never read.
	 */
	private OrderListener<C> orderListener;

	public ColumnOrderDataFrame(final DataFrame<R, C, V> dataFrame, final Order<C> order) {
		super(dataFrame, new OrderRecipe<R, C, V>(dataFrame, order));

		this.order = order;

		order.addWeakOrderListener(new OrderListener<C>() {
			{
				// the order holds its listeners weakly, so the frame keeps this one
				orderListener = this;
			}

			@Override
			public void orderChanged(OrderEvent<C> event) {
				// A fresh recipe rather than a patch, so the next column index comes from the
				// order's contents at that time.
				setRecipe(new OrderRecipe<R, C, V>(ColumnOrderDataFrame.this.dataFrame, ColumnOrderDataFrame.this.order));
			}

			@Override
			public void orderVisibility(OrderEvent<C> event) {
				setRecipe(new OrderRecipe<R, C, V>(ColumnOrderDataFrame.this.dataFrame, ColumnOrderDataFrame.this.order));
			}

			@Override
			public void orderAdded(OrderEvent<C> event) {
				setRecipe(new OrderRecipe<R, C, V>(ColumnOrderDataFrame.this.dataFrame, ColumnOrderDataFrame.this.order));
			}

			@Override
			public void orderRemoved(OrderEvent<C> event) {
				setRecipe(new OrderRecipe<R, C, V>(ColumnOrderDataFrame.this.dataFrame, ColumnOrderDataFrame.this.order));
			}
		});
	}

	private final static class OrderRecipe<R, C, V> implements ReMappedDataFrame.ReMappedRecipe<R, C> {

		private final DataFrame<R, C, V> dataFrame;
		private final Order<C> order;

		public OrderRecipe(final DataFrame<R, C, V> dataFrame, final Order<C> order) {
			this.dataFrame = dataFrame;
			this.order = order;
		}

		@Override
		public UniqueIndex<R> buildRowIndex() {
			// Rows pass straight through as the source frame's own index.
			return dataFrame.getRowIndex();
		}

		@Override
		public UniqueIndex<C> buildColumnIndex() {
			return new DefaultUniqueIndex<C>(order, false);
		}
	}
}
