/**
 * The failover job scripts, kept as XML by their fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ca.arcflash.jobscript.failover;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
