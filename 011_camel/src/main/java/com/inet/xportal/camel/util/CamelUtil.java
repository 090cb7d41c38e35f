package com.inet.xportal.camel.util;

import com.inet.base.util.FileUtils;
import com.inet.edxml.Content;
import com.inet.edxml.Status;
import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.builder.BuildException;
import com.inet.edxml.builder.StatusXmlBuilder;
import com.inet.edxml.header.Code;
import com.inet.edxml.header.DocumentType;
import com.inet.edxml.header.MessageHeader;
import com.inet.edxml.header.MessageStatus;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.OtherInfo;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;
import com.inet.edxml.header.StatusHeader;
import com.inet.xportal.camel.data.DocumentDTO;
import com.inet.xportal.camel.data.DocumentKey;
import com.inet.xportal.camel.data.DocumentPath;
import com.inet.xportal.camel.data.EndpointConstract;
import com.inet.xportal.camel.model.DocumentMetadata;
import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.camel.model.PackageHeader;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.commons.codec.DecoderException;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public final class CamelUtil {

    /**
     * @param ownerOrganId The owner organ ID
     * @param signNumber   The sign number
     * @param docDate      The document date
     * @return The DocumentID generated
     */
    public static String getDocumentID(String ownerOrganId, String signNumber, long docDate) {
        return ownerOrganId + "/" + docDate + "/" + signNumber;
    }

    /**
     * Get document key from document ID
     *
     * @param documentID The document ID
     * @return the document key if it is validated
     */
    public static DocumentKey getDocumentKey(String documentID) {
        if (!StringUtils.hasLength(documentID)) {
            return null;
        }
        String[] temp = documentID.split("/");
        if (temp.length < 3) {
            return null;
        }
        DocumentKey key = new DocumentKey();
        try {
            key.setDocDate(XParamUtils.getLong(temp[1]));
        } catch (Throwable e) {
            return null;
        }
        key.setOwnerOrganId(temp[0]);
        key.setSignNumber(documentID.substring(temp[0].length() + temp[1].length() + 2));
        return key;
    }


    /**
     * Add the source items which are not yet in the target list
     *
     * @param target target list
     * @param source src list
     */
    public static void removeDuplication(List<String> target, List<String> source) {
        if (CollectionUtils.isEmpty(source)) {
            return;
        }
        for (String item : source) {
            if (!target.contains(item)) {
                target.add(item);
            }
        }
    }

    /**
     * Build response messages
     *
     * @param source  the source organization
     * @param message the message to send
     * @return the message content
     * @throws BuildException throws the build exception
     */
    public static Content statusEdxmlBuilder(Organization source, String message) throws BuildException {
        StatusHeader edXmlHeader = new StatusHeader();
        MessageStatus status = new MessageStatus();
        status.setFrom(source);
        return StatusXmlBuilder.build(new Status(edXmlHeader), message);
    }

    /**
     * Build header transferred document
     *
     * @param metadata metadata
     * @return the message header
     */
    public static MessageHeader headerBuilder(DocumentDTO metadata) {
        MessageHeader header = new MessageHeader();
        header.setCode(new Code(metadata.getSignNumber(), ""));
        if (metadata.getDocDate() > 0) {
            header.setPromulgationInfo(new PromulgationInfo(metadata.getLocation(), new Date(metadata.getDocDate())));
        }
        header.setDocumentType(new DocumentType(com.inet.xportal.camel.data.DocumentType.indexOf(metadata.getDocType(), 0), metadata.getCategory()));
        header.setSubject(metadata.getSubject());
        header.setSignerInfo(new SignerInfo(metadata.getCompetence(), metadata.getPosition(), metadata.getSigner()));
        header.setFrom(new Organization(metadata.getOwnerOrganId(), metadata.getPublisherManagingUnit(), metadata.getAuthor(), "", "", "", "", ""));
        header.setApplicationType("IDESK-CAMEL-FACTORY");
        return header;
    }

    /**
     * Setup target which the document transferred to
     *
     * @param header  The document header
     * @param targets the list target organizations
     */
    public static void headerToBuilder(MessageHeader header, List<Organization> targets) {
        if (CollectionUtils.isEmpty(targets)) {
            header.addTo(header.getFrom());
            return;
        }
        for (Organization target : targets) {
            header.addTo(target);
        }
    }

    /**
     * Build the document attachment
     *
     * @param file file
     * @param name the attachment name
     * @param id   the attachment ID
     * @param mime file MIME type
     * @param ext  file extension
     * @return attachment
     */
    public static Attachment attachmentBuilder(File file, String name, String id, String mime, String ext) throws FileNotFoundException {
        Attachment attachment = new Attachment(name, file);
        attachment.setFieldName(id);
        attachment.setMimeType(mime);
        attachment.setName(name);
        attachment.setFormat(ext);
        return attachment;
    }

    /**
     * Generate the attachment from AJAX upload
     *
     * @param actionIterator the upload files AJAX
     * @param attachmentList attachment list
     */
    public static void attachmentBuilder(FileUploadAction actionIterator, List<Attachment> attachmentList) throws WebOSBOException {
        for (int i = 0; i < actionIterator.getFileUpload().size(); i++) {
            File file = actionIterator.getFileUpload().get(i);
            if (file != null) {
                try {
                    String fieldName = actionIterator.getFileUploadName().get(i);
                    String fileName = getFileName(fieldName, actionIterator.getFileName(i));
                    attachmentList.add(attachmentBuilder(file, fileName, fieldName,
                            actionIterator.getFileType(i), FileUtils.getExtension(fileName)));
                } catch (Throwable t) {
                    throw new WebOSBOException(t);
                }
            }
        }
    }

    /**
     * @param field    the field name attachment
     * @param filename attachment file name
     * @return the attachment file name
     */
    public static String getFileName(String field, String filename) {
        if (StringUtils.hasLength(field)) {
            String extension = FileUtils.getExtension(filename);
            if (StringUtils.hasLength(extension)) {
                return field + "." + extension;
            }
            return field;
        }
        return filename;
    }

    /**
     * Retrieve information from message header
     *
     * @param header   the message header
     * @param metadata metadata from document
     * @return other information
     */
    public static OtherInfo metadataParser(MessageHeader header, DocumentMetadata metadata) {
        if (header.getCode() != null) {
            metadata.setSignNumber(header.getCode().toString());
        }
        metadata.setPublisherManagingUnit(header.getFrom().getOrganizationInCharge());
        metadata.setAuthor(header.getFrom().getOrganName());
        if (header.getDocumentType() != null) {
            metadata.setCategory(header.getDocumentType().getTypeName());
            metadata.setDocType(com.inet.xportal.camel.data.DocumentType.fromIndex(header.getDocumentType().getType(), com.inet.xportal.camel.data.DocumentType.normal).name());
        }
        metadata.setSubject(header.getSubject());
        if (header.getSignerInfo() != null) {
            metadata.setCompetence(header.getSignerInfo().getCompetence());
            metadata.setSigner(header.getSignerInfo().getFullName());
            metadata.setPosition(header.getSignerInfo().getPosition());
        }
        PromulgationInfo pi = header.getPromulgationInfo();
        if (pi != null) {
            if (StringUtils.hasLength(pi.getPlace())) {
                metadata.setLocation(pi.getPlace());
            }
            if (pi.getPromulgationDate() != null) {
                metadata.setDocDate(pi.getPromulgationDate().getTime());
            }
        }
        return header.getOtherInfo();
    }

    /**
     * Generate the metadata analytics
     *
     * @param header        the package header
     * @param messageHeader the message header
     * @return the document metadata
     */
    public static DocumentMetadata metadataAnalytic(PackageHeader header, MessageHeader messageHeader) {
        if (!"IDESK-CAMEL-FACTORY".equals(messageHeader.getApplicationType()) && !"IDESK-CAMEL-FACTORY".equals(header.getTransferFactory())) {
            return null;
        }
        DocumentMetadata metadata = new DocumentMetadata();
        OtherInfo otherInfo = metadataParser(messageHeader, metadata);
        header.setDocDate(metadata.getDocDate());
        header.setSignNumber(metadata.getSignNumber());
        metadata.setOwnerOrganId(header.getSender().getOrganId());
        if (otherInfo != null) {
            if (StringUtils.hasLength(otherInfo.getReferenceCodes())) {
                CamelUtil.removeDuplication(metadata.getReferences(), CollectionUtils.asList(otherInfo.getReferenceCodes().split(";")));
            }
            if (StringUtils.hasLength(otherInfo.getReplyFors())) {
                CamelUtil.removeDuplication(metadata.getReferences(), CollectionUtils.asList(otherInfo.getReplyFors().split(";")));
            }
        }
        if (!CollectionUtils.isEmpty(header.getReceivers())) {
            long currentDate = System.currentTimeMillis();
            for (Organization org : header.getReceivers()) {
                DocumentPath path = new DocumentPath();
                path.setCreatedDate(currentDate);
                path.setSrcOrganId(header.getSender().getOrganId());
                path.setSrcOrganAddress(header.getSender().getOrganAdd());
                path.setSrcOrganName(header.getSender().getOrganName());
                path.setTargetOrganId(org.getOrganId());
                path.setTargetOrganAddress(org.getOrganAdd());
                path.setTargetOrganName(org.getOrganName());
                metadata.getPaths().add(path);
            }
        }
        return metadata;
    }

    /**
     * Check for crypto supported
     *
     * @param key         security key
     * @param parseObject parsed security information
     * @param fileInfoDTO file info
     * @return file information for analytics
     */
    public static FileInfoDTO cryptoSupported(String key, Map<String, Object> parseObject, FileInfoDTO fileInfoDTO) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, DecoderException, IOException {
        if (CryptoUtil.cryptoSupported(parseObject)) {
            final String salt = XParamUtils.getString("CRYPTO-SALT", parseObject);
            if (StringUtils.hasLength(salt)) {
                final String iv = XParamUtils.getString("CRYPTO-IV", parseObject);
                if (StringUtils.hasLength(iv)) {
                    File target = new File(fileInfoDTO.getFile().getAbsolutePath() + ".aes");
                    CryptoUtil.decrypted(key, salt, iv, fileInfoDTO.getFile(), target);
                    fileInfoDTO.getFile().delete();
                    fileInfoDTO = new FileInfoDTO(target, fileInfoDTO.getFieldname(), fileInfoDTO.getFilename(), fileInfoDTO.getMimetype());
                }
            }
        }
        return fileInfoDTO;
    }

    /**
     * Secure the contract list
     *
     * @param constracts contract list
     */
    public static void secureConstract(List<EndpointConstract> constracts) {
        if (CollectionUtils.isEmpty(constracts))
            return;
        for (EndpointConstract p : constracts) {
            secureConstract(p);
        }
    }

    /**
     * Generate endpoint secret
     *
     * @param p contract
     */
    public static void secureConstract(EndpointConstract p) {
        String secret = p.getSecret();
        if (StringUtils.hasLength(secret)) {
            p.setSecret(getSecret(secret));
        }
    }

    /**
     * Generate secret from password and encode security
     *
     * @param password password
     * @return encoded password
     */
    public static String getSecret(String password) {
        return getSecret(password, true);
    }

    /**
     * Generate pass or verify pass
     *
     * @param password password
     * @param encode   true if encode
     * @return encoded string
     */
    public static String getSecret(String password, boolean encode) {
        try {
            Object[] crypto = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
            if (encode) {
                return TrippleDesUtil.encrypt((Cipher) crypto[0], (SecretKey) crypto[1], password);
            }
            return TrippleDesUtil.decrypt((Cipher) crypto[0], (SecretKey) crypto[1], password);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Build the firm information
     *
     * @param profile profile model
     * @return the firm register
     */
    public static FirmRegister firmBuilder(FirmProfileModel profile) {
        FirmRegister dto = new FirmRegister();
        //firm camel security information
        dto.setApiKey(profile.getCamelAPIKey());
        dto.setSecret(profile.getSecretkey());
        //firm information
        dto.setEmail(profile.getEmail());
        dto.setFax(profile.getFax());
        dto.setOrganAdd(profile.getAddress1());
        dto.setOrganId(profile.getOrganiId());
        dto.setOrganName(profile.getName());
        dto.setTelephone(profile.getPhone());
        dto.setWebsite(profile.getWebsite());
        return dto;
    }

    public static List<String> getMatches(String text, String regex) {
        List<String> matches = new ArrayList<>();
        try {
            Matcher matcher = Pattern.compile(regex)
                    .matcher(text);
            while (matcher.find()) {
                matches.add(matcher.group(1));
            }
        } catch (Exception ex) {
        }
        return matches;
    }
}
