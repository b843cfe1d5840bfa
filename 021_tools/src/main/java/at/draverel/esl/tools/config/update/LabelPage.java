/*
 * Names a page on a label: either a fixed page, or one of two special kinds, reset or
 * registration, whose real page depends on the label type. The special kinds store Page.NO_PAGE
 * and resolve it per label in getPageForLabel.
 */
package at.draverel.esl.tools.config.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;

public class LabelPage {

	public static enum PageType {
		RESET,
		REGISTRATION,
		NORMAL;
	}

	private final Page page;
	private final PageType pageType;

	public LabelPage(Page page) {
		this(page, PageType.NORMAL);
	}

	/**
	 * Private, so the reset and registration kinds can only be made through the two factory
	 * methods.
	 */
	private LabelPage(Page page, PageType pageType) {
		this.page = page;
		this.pageType = pageType;
	}


	public static LabelPage createResetPage() {
		return new LabelPage(Page.NO_PAGE, PageType.RESET);
	}

	public static LabelPage createRegistrationPage() {
		return new LabelPage(Page.NO_PAGE, PageType.REGISTRATION);
	}

	public Page getPage() {
		return page;
	}

	public PageType getPageType() {
		return pageType;
	}

	public boolean isResetPage() {
		return pageType == PageType.RESET;
	}

	public boolean isRegistrationPage() {
		return pageType == PageType.REGISTRATION;
	}

	@Override
	public String toString() {
		if (isRegistrationPage()) {
			return "registration page";
		} else if (isResetPage()) {
			return "reset page";
		} else {
			// Only a normal page shows an index, for example "page 2".
			return String.format("page %d", page.getPageIndex());
		}
	}

	public Page getPageForLabel(LabelId label) {
		if (isRegistrationPage()) {
			// The label type supplies this page, so one LabelPage can resolve to different pages
			// for different labels.
			return label.getLabelType().getRegistrationPage();
		} else if (isResetPage()) {
			return label.getLabelType().getResetPage();
		} else {
			return getPage();
		}
	}

}
