package dalvilia.eventbaseclasses.data;

/**
 * Class that encodes and decodes MeCards.
 */
public class MeCard {
    // Standard MeCard fields

    private final String lastName;
    private final String firstName;
    private final String nickName;
    private final String phoneNumber;

    private final String email;
    private final String position;
    private final String organisation;
    private final String website;

    private final String street;
    private final String city;
    private final String region;
    private final String postalCode;
    private final String country;

    // DalviLia-specific fields

    private final String nfc;
    private final String uid;

    /**
     * Constructor for a MeCard.
     * Use this constructor to create a MeCard when you have all the fields.
     *
     * @param lastName     Last name
     * @param firstName    First name (or first names separated by space)
     * @param nickName     Nickname
     * @param phoneNumber  Phone number
     * @param email        Email address
     * @param position     Position
     * @param organisation Organisation
     * @param website      Website URL
     * @param street       Street
     * @param city         City
     * @param region       Region
     * @param postalCode   Postal Code
     * @param country      Country
     * @param nfc          NFC ID
     * @param uid          User ID
     */
    public MeCard(String lastName, String firstName, String nickName, String phoneNumber,
                  String email, String position, String organisation, String website,
                  String street, String city, String region, String postalCode,
                  String country, String nfc, String uid) {
        this.lastName = lastName;
        this.firstName = firstName;
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.position = position;
        this.organisation = organisation;
        this.website = website;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postalCode = postalCode;
        this.country = country;
        this.nfc = nfc;
        this.uid = uid;
    }

    /**
     * Constructor for a MeCard object, taking as first parameter the MeCard QRCode
     * that was read from the reader.
     *
     * @param meCard MeCard read from the QRCode
     */
    public MeCard(String meCard) {
        // Positional parser. It skips the 7 characters of "MECARD:" and splits on ';', so field
        // order must match toString(): 0 N, 1 NICKNAME, 2 TEL, 3 EMAIL, 4 NOTE, 5 URL, 6 ADR, 7
        // ORG, 8 ECNFC, 9 ECID. Any other layout throws an index exception. Values containing ';'
        // or ',' shift the fields.
        String[] fields = meCard.substring(7).split(";");

        // Each substring skips that field's prefix: 2 for "N:", 9 for "NICKNAME:", 4 for "TEL:", 6
        // for "EMAIL:", 5 for "NOTE:". Later parts of a comma split need no skip because the
        // prefix sits in part 0.
        this.lastName = fields[0].substring(2).split(",")[0];
        this.firstName = fields[0].split(",", -1)[1];
        this.nickName = fields[1].substring(9);
        this.phoneNumber = fields[2].substring(4);

        this.email = fields[3].substring(6);
        this.position = fields[4].substring(5).split(",")[0];
        this.organisation = fields[4].split(",", -1)[1];
        this.website = fields[5].substring(11);

        // The -1 limit keeps trailing empty parts, so an address such as "ADR:a,b,,," still has
        // five.
        this.street = fields[6].substring(4).split(",")[0];
        this.city = fields[6].split(",", -1)[1];
        this.region = fields[6].split(",", -1)[2];
        this.postalCode = fields[6].split(",", -1)[3];
        this.country = fields[6].split(",", -1)[4];

        // fields[7] (ORG) is skipped; organisation comes from NOTE. Without an ECID field, uid
        // falls back to the ECNFC value.
        this.nfc = fields[8].substring(6);
        // The user ID is stored in the "ECID:" field, right after "ECNFC:"
        this.uid = fields.length > 9 ? fields[9].substring(5) : fields[8].substring(6);
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getPosition() {
        return position;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getWebsite() {
        return website;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getNfc() {
        return nfc;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Re-generate the QRCode from the filled fields.
     *
     * @return The MeCard QRCode.
     */
    @Override
    public String toString() {
        // Emits the layout the string constructor reads, with ORG repeating organisation and a
        // trailing ";;". Values are not escaped.
        return String.format("MECARD:N:%s,%s;NICKNAME:%s;TEL:%s;EMAIL:%s;NOTE:%s,%s;URL:http://%s;ADR:%s,%s,%s,%s,%s;ORG:%s;ECNFC:%s;ECID:%s;;",
                lastName, firstName, nickName, phoneNumber, email, position, organisation, website, street, city, region, postalCode, country, organisation, nfc, uid);
    }
}
