<#include "header.ftl">
<h2>Settings</h2>
<table>
<tr><th>Printer</th><th>Driver</th><th>Fiscal printer</th><th>Cash drawer</th><th>Address</th><th>Active</th><th>RCHWS</th></tr>
<#list printers![] as printer>
<tr><td>${printer.name()}</td><td>${printer.class.simpleName}</td><td>${printer.fiscalPrinterLogicalName()!}</td><td>${printer.cashDrawerLogicalName()}</td><td>${printer.ipAddress()!}</td><td>${printer.isActive()?c}</td><td>${printer.isChecked()?c}</td></tr>
</#list>
</table>
</body></html>
