/*
 * Drives each validator through the same cycle of setValue, validate, printErrors and hasErrors,
 * reusing one instance per test so that each verdict must depend only on the latest value. Valid
 * values checked right after invalid ones, and the reverse, show that errors from an earlier
 * validate call do not carry over. Every validator here is built with false as its single boolean
 * argument or as its last one.
 */
package at.draverel.esl.gui.validator;

import org.junit.Assert;
import org.junit.Test;

public class ValidatorTest
{

    @Test
    public void testIPAddressValidation()
    {
        IPAddressValidator iPAddressValidator = new IPAddressValidator(false);

        // Empty and null input both count as errors, so a blank field is rejected.
        iPAddressValidator.setValue("");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        iPAddressValidator.setValue(null);
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        // Three octets, a trailing dot with an empty fourth octet, and a lone number are all
        // rejected, so exactly four non-empty parts are required.
        iPAddressValidator.setValue("192.168.1");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        iPAddressValidator.setValue("12.12.12.");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        iPAddressValidator.setValue("12");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        // 300 exceeds the largest octet value, 255.
        iPAddressValidator.setValue("300.1.1.1");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        // The loopback address is accepted right after a failing case, which shows the earlier
        // errors were cleared.
        iPAddressValidator.setValue("127.0.0.1");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertFalse(iPAddressValidator.hasErrors());

        iPAddressValidator.setValue("192.168.1.12");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertFalse(iPAddressValidator.hasErrors());

        // The invalid cases are repeated after a valid run, checking that a success does not leave
        // the validator accepting input.
        iPAddressValidator.setValue("");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        iPAddressValidator.setValue("192.168.1");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        iPAddressValidator.setValue("12.12.12.");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        iPAddressValidator.setValue("12");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
        iPAddressValidator.setValue("300.1.1.1");
        iPAddressValidator.validate();
        iPAddressValidator.printErrors();
        Assert.assertTrue(iPAddressValidator.hasErrors());
    }

    /**
     * The expectations fit a rule that the mask bits form a run of ones followed only by zeros,
     * with all 32 ones rejected.
     */
    @Test
    public void testNetmaskValiation() {
        NetmaskValidator validator = new NetmaskValidator(false);

        validator.setValue("");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue(null);
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        // Wrong part counts fail just as they do for addresses.
        validator.setValue("255.255.255");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue("255.255.255.");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue("12");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        // 192.168 is 11000000.10101000, where ones reappear after zeros, so this host address is
        // not a mask.
        validator.setValue("192.168.1.12");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        // 127 is 01111111, so a zero bit comes before the ones.
        validator.setValue("127.0.0.0");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());

        validator.setValue("");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue("192.168.1");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue("12.12.12.");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue("12");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue("300.1.1.1");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        validator.setValue("192.168.1.12");
        validator.validate();
        validator.printErrors();
        // 128 is 10000000, so the ones in the following 255 come after zeros and the mask is
        // rejected.
        validator.setValue("255.128.255.0");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        // A leading 0 octet followed by ones is rejected.
        validator.setValue("0.255.255.0");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
        // All 32 bits set is rejected.
        validator.setValue("255.255.255.255");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());

        validator.setValue("255.255.255.0");
        validator.validate();
        validator.printErrors();
        Assert.assertFalse(validator.hasErrors());
        validator.setValue("255.255.128.0");
        validator.validate();
        validator.printErrors();
        Assert.assertFalse(validator.hasErrors());
        // A zero octet between ones breaks the run and fails.
        validator.setValue("255.0.255.0");
        validator.validate();
        validator.printErrors();
        Assert.assertTrue(validator.hasErrors());
    }

    /**
     * The bounds are 0 and 100. Since 100 itself passes, the upper bound is inclusive, while 275
     * above and -150 below both fail.
     */
    @Test
    public void testIntervalValidation()
    {
        RangeValidator intervalValidator = new RangeValidator(0,100,false);
        // Empty and null input fail here as they do in the other validators.
        intervalValidator.setValue("");
        intervalValidator.validate();
        intervalValidator.printErrors();
        Assert.assertTrue(intervalValidator.hasErrors());
        intervalValidator.setValue(null);
        intervalValidator.validate();
        intervalValidator.printErrors();
        Assert.assertTrue(intervalValidator.hasErrors());
        intervalValidator.setValue("50");
        intervalValidator.validate();
        intervalValidator.printErrors();
        Assert.assertFalse(intervalValidator.hasErrors());
        intervalValidator.setValue("100");
        intervalValidator.validate();
        intervalValidator.printErrors();
        Assert.assertFalse(intervalValidator.hasErrors());

        intervalValidator.setValue("275");
        intervalValidator.validate();
        intervalValidator.printErrors();
        Assert.assertTrue(intervalValidator.hasErrors());

        intervalValidator.setValue("-150");
        intervalValidator.validate();
        intervalValidator.printErrors();
        Assert.assertTrue(intervalValidator.hasErrors());
    }

    @Test
    public void testHostnameValidation()
    {
        final HostnameValidator hostnameValidator = new HostnameValidator(false);
        // Null, empty and text with symbols such as '*', '$' or '/' are all rejected.
        hostnameValidator.setValue(null);
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        hostnameValidator.setValue("");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        hostnameValidator.setValue("**HOST$%&/(NAME**");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        // A single label of this length is rejected.
        hostnameValidator
                    .setValue("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        // The first label holds 64 digits (six times 1234567890 plus 1234), so the name fails even
        // though the second label is fine; 64 characters in one label is already too many.
        hostnameValidator.setValue("1234567890123456789012345678901234567890123456789012345678901234.1");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        // A trailing dot, a leading dot or two dots in a row each leave an empty label and are
        // rejected.
        hostnameValidator.setValue("host.");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        hostnameValidator.setValue(".host");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        hostnameValidator.setValue("host..name");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        // Hyphens inside a label and a plain two-label name are accepted.
        hostnameValidator.setValue("basestation-ap01.example");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertFalse(hostnameValidator.hasErrors());
        hostnameValidator.setValue("host.name");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertFalse(hostnameValidator.hasErrors());


        // Many short labels add up to a long name that still passes.
        hostnameValidator.setValue("this.host.name.is.valid.but.also.very.very.very.very.very.very.very.very.very.very" +
                ".yrev.very.very.very.very.very.very.very.very.very.very.very.very.very.very.very.very.very.long.lets" +
                ".see.if.it.passes.the.junit.test.this.string.can.be.up.to.255.chars.long");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertFalse(hostnameValidator.hasErrors());
        // Underscores are allowed inside a name, as in host_name and esl_123_ap. Since
        // 'host.name_' and '_host.name' fail, a name may neither start nor end with one.
        hostnameValidator.setValue("host_name");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertFalse(hostnameValidator.hasErrors());
        hostnameValidator.setValue("host.name_");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        hostnameValidator.setValue("_host.name");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertTrue(hostnameValidator.hasErrors());
        hostnameValidator.setValue("esl_123_ap");
        hostnameValidator.validate();
        hostnameValidator.printErrors();
        Assert.assertFalse(hostnameValidator.hasErrors());
    }

    /**
     * Accepts either a hostname or an IPv4 address, while null and empty input fail.
     */
    @Test
    public void testHostValidation()
    {
        final HostValidator host = new HostValidator(false);
        host.setValue(null);
        host.validate();
        host.printErrors();
        Assert.assertTrue(host.hasErrors());
        host.setValue("");
        host.validate();
        host.printErrors();
        Assert.assertTrue(host.hasErrors());
        // A hostname passes.
        host.setValue("devhost.example");
        host.validate();
        host.printErrors();
        Assert.assertFalse(host.hasErrors());
        // A dotted IPv4 address passes.
        host.setValue("192.168.1.212");
        host.validate();
        host.printErrors();
        Assert.assertFalse(host.hasErrors());
        // A bare '192' fails, so a lone number is taken neither as an address nor as a name.
        host.setValue("192");
        host.validate();
        host.printErrors();
        Assert.assertTrue(host.hasErrors());
    }

}
