/*
 * Alert record for one transaction type: how many transactions there are, their summed amount and
 * their ids, fixed at construction with getters only.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.entity.base.EntityBase;

import java.io.Serializable;
import java.util.List;

public class TransacaoAlert extends EntityBase {
	public enum TransactionType implements Serializable {
		/**
		 * Each constant carries a one-letter code, which getType returns.
		 */
		TRANSFER("T"), INCOME("I"), EXPENSE("E");

		private String type;

		private TransactionType(String type) {
			this.type = type;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}
	}
	
    private TransactionType type;
    private int quantity;
    private double amount;
    private List<Integer> ids;
    
    /**
     * The total parameter is stored as amount, and the ids list is kept by reference, so later
     * changes to the caller's list show through getIds.
     */
    public TransacaoAlert(TransactionType type, int quantity, double total, List<Integer> ids) {
    	this.type = type;
    	this.quantity = quantity;
    	this.amount = total;
    	this.ids = ids;
    }
    
    public List<Integer> getIds() {
        return ids;
    }
    
    public double getAmount() {
        return amount;
    }
    
    public int getQuantity() {
        return quantity;
    }
    
    /**
     * Returns the enum value.
     */
    public TransactionType getType() {
        return type;
    }
}
