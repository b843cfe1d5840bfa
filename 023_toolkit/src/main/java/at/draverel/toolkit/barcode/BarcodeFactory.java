/*
 * Keeps a registry that maps barcode type keys to Barcode subclasses and creates instances of them
 * by key using reflection. The constructor registers sixteen types. Each key comes from the
 * class's TemplateElementType annotation, the same key Barcode.getIdentifier returns. An instance
 * is built either through the no-argument constructor or through the constructor taking an option
 * map. An unknown key throws BarcodeException, but a reflection failure prints a stack trace and
 * returns null.
 */
package at.draverel.toolkit.barcode;

import at.draverel.toolkit.barcode.specific.CodabarCode;
import at.draverel.toolkit.barcode.specific.Code128Code;
import at.draverel.toolkit.barcode.specific.Code39Code;
import at.draverel.toolkit.barcode.specific.DataMatrixCode;
import at.draverel.toolkit.barcode.specific.EAN128Code;
import at.draverel.toolkit.barcode.specific.EAN13Code;
import at.draverel.toolkit.barcode.specific.EAN8Code;
import at.draverel.toolkit.barcode.specific.ITF14Code;
import at.draverel.toolkit.barcode.specific.Intl2of5Code;
import at.draverel.toolkit.barcode.specific.PDF417Code;
import at.draverel.toolkit.barcode.specific.PostnetCode;
import at.draverel.toolkit.barcode.specific.QRCode;
import at.draverel.toolkit.barcode.specific.RoyalMailCBCCode;
import at.draverel.toolkit.barcode.specific.UPCACode;
import at.draverel.toolkit.barcode.specific.UPCECode;
import at.draverel.toolkit.barcode.specific.USPS4CBCode;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.options.Option;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeFactory {

	/**
	 * Type key to class, filled only in the constructor; a later registration with the same key
	 * replaces the earlier one.
	 */
	private Map<String, Class<? extends Barcode>> barcodeTypes;
	
	public BarcodeFactory() {
		barcodeTypes = new HashMap<String, Class<? extends Barcode>>();

		registerBarcodeType(CodabarCode.class);
		registerBarcodeType(Code128Code.class);
		registerBarcodeType(Code39Code.class);
		registerBarcodeType(EAN13Code.class);
		registerBarcodeType(EAN8Code.class);
		registerBarcodeType(EAN128Code.class);
		registerBarcodeType(UPCACode.class);
		registerBarcodeType(UPCECode.class);
		registerBarcodeType(Intl2of5Code.class);
		registerBarcodeType(ITF14Code.class);
		registerBarcodeType(PostnetCode.class);
		registerBarcodeType(RoyalMailCBCCode.class);
		registerBarcodeType(USPS4CBCode.class);
		registerBarcodeType(PDF417Code.class);
		registerBarcodeType(DataMatrixCode.class);
		registerBarcodeType(QRCode.class);
	}
	
	private void registerBarcodeType(Class<? extends Barcode> barcodeType) {
		String typeIdentifier = getBarcodeIdentifier(barcodeType);
		barcodeTypes.put(typeIdentifier, barcodeType);
	}
	
	private String getBarcodeIdentifier(Class<? extends Barcode> barcodeType) {
		// A class without the annotation makes getAnnotation return null, so registering it throws
		// NullPointerException.
		return barcodeType.getAnnotation(TemplateElementType.class).type().getKey();
	}
	
	private Barcode loadBarcodeClass(Class<? extends Barcode> barcodeType) {
		try {
			// Needs an accessible no-argument constructor on the concrete class.
			return barcodeType.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Barcode loadBarcodeClass(Class<? extends Barcode> barcodeType, Map<String, Option<?>> barcodeOptions) {
		try {
			// getConstructor finds only a public constructor declared with exactly Map as its
			// parameter type, matching Barcode(Map). An OptionException thrown inside it arrives
			// here wrapped in InvocationTargetException.
			Constructor<? extends Barcode> cons = barcodeType.getConstructor(new Class[]{Map.class});
			Barcode loadedBarcode = cons.newInstance(new Object[]{barcodeOptions});
			return loadedBarcode;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Callers must handle a null return, which happens when the class is registered but cannot be
	 * constructed.
	 */
	public Barcode getBarcode(String identifier, Map<String, Option<?>> barcodeOptions) throws BarcodeException {
		if(barcodeTypes.containsKey(identifier)) {
			return loadBarcodeClass(barcodeTypes.get(identifier), barcodeOptions);
		}
		throw new BarcodeException("Barcode type is not registered: [" + identifier + "]");
	}
	
	public Barcode getBarcode(String identifier) throws BarcodeException {
		if(barcodeTypes.containsKey(identifier)) {
			return loadBarcodeClass(barcodeTypes.get(identifier));
		}
		throw new BarcodeException("Barcode type is not registered: [" + identifier + "]");
	}
	
	/**
	 * Returns a new list, so changing it leaves the registry untouched; the order follows HashMap
	 * iteration and is not fixed.
	 */
	public List<Class<? extends Barcode>> getBarcodeClasses() {
		List<Class<? extends Barcode>> classes = new ArrayList<Class<? extends Barcode>>();
		classes.addAll(barcodeTypes.values());
		return classes;
	}
	
	public List<String> getBarcodeIdentifiers() {
		List<String> identifiers = new ArrayList<String>();
		identifiers.addAll(barcodeTypes.keySet());
		return identifiers;
	}
}
