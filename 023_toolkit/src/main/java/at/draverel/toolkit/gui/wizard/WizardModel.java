/*
 * Ordered list of wizard panels plus a cursor index that starts at -1, meaning no panel is shown
 * yet. getNextPanel and getPreviousPanel move the index by one and return the new panel, or return
 * null without moving at either end.
 */
package at.draverel.toolkit.gui.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * A model containing all wizard panels for a model.
 */
public class WizardModel {

	private List<WizardPanel> wizards;

	private int index;

	public WizardModel() {
		this.wizards = new ArrayList<WizardPanel>();
		this.index = -1;
	}
	
	public void addWizard(final WizardPanel wizard) {
		this.wizards.add(wizard);
	}

	public WizardPanel getNextPanel() {
		if (this.hasNextWizard()) {
			this.index++;
			return this.wizards.get(this.index);
		}
		return null;
	}

	public boolean hasNextWizard() {
		return this.index < this.wizards.size() - 1;
	}
	
	public boolean hasPreviousWizard(){
		return this.index > 0;
	}

	public WizardPanel getPreviousPanel() {
		if (this.hasPreviousWizard()) {
			this.index--;
			return this.wizards.get(this.index);
		}
		return null;
	}
	
	public boolean hasCurrentPanel(){
		return this.index >= 0;
	}

	/**
	 * With the index at -1 the list lookup throws; check hasCurrentPanel first.
	 */
	public WizardPanel getCurrentPanel() {
		return this.wizards.get(this.index);
	}
	
	public List<WizardPanel> getPanels(){
		return this.wizards;
	}

	public void reset() {
		this.index = -1;
	}
}
