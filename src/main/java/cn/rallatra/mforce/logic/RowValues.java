/*
 * Values for one table row: class id, product name, product id, name and result.
 * HealthTableBuilder fills the first four from a contact and its own arguments, and sets result
 * only when a matching record exists. RowViewModel reads the name, result and product name for
 * display.
 */
package cn.rallatra.mforce.logic;

public final class RowValues {

	private String classId;
	private String productName;
	private String productId;
	private String name;
	private String result;
	
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	
	
}
