/*
 * Holds one Element, which may be null; the no-argument constructor leaves it null, and toString
 * handles that case.
 */
package com.evletix.triplemanor;

public class Tile {

	private Element element;

	public Tile(){
		
	}
	public Tile(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}
    
	//设置Tile
	public void setElement(Element element) {
		this.element = element;
	}

	//获得Tile的字符串信息
	@Override
	public String toString() {
		return (element == null) ? "Tile [element=null]" : "Tile [element=" + element.toString() + "]";
	}

}
