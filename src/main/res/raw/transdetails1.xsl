<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1"/>
<title>Transactions</title>
<style type="text/css">
body { font-family: sans-serif; font-size: 15px; margin: 10px; }
label { display: block; margin-top: 8px; }
input, select, button { font-size: 15px; margin-top: 4px; }
table { border-collapse: collapse; width: 100%; }
td, th { border-bottom: 1px solid #ccc; padding: 4px; text-align: left; }
.hide { display: none; }
#msg { color: #a00; margin: 8px 0; }
#popup { display: none; position: fixed; left: 5%; right: 5%; top: 15%; background: #fff; border: 1px solid #666; padding: 12px; }
</style>
<script type="text/javascript"><![CDATA[
var ready = false;
function $(id) { return document.getElementById(id); }
function L(s) { if (!s || s == ']' || s == 'null') return []; try { return JSON.parse(s.replace(/,\s*([}\]])/g, '$1')); } catch (e) { return []; } }
function send(h) {
  if (!ready) { alert('Please wait, the page is loading.'); return; }
  android.sendToAndroid(h + '##@##' + [].slice.call(arguments, 1).join('##@##'));
}
function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/"/g, '&quot;'); }
function msg(t) { $('msg').textContent = t; $('popup').style.display = 'none'; }
function show(html) { msg(''); $('box').innerHTML = html; $('popup').style.display = 'block'; }
function closePopup() {
  if ($('popup').style.display == 'block') $('popup').style.display = 'none';
  else android.sendToAndroid('SUVCLOSEWEB##@##');
}
function onKeyBoardHide(h) {}
function fill(sel, list, value, text, first) {
  sel.options.length = 0;
  if (first) sel.add(new Option(first, ''));
  for (var i = 0; i < list.length; i++)
    if (!list[i].ErrorCode || list[i].ErrorCode == '0') sel.add(new Option(list[i][text], list[i][value]));
}
function failed(list) {
  for (var i = 0; i < list.length; i++)
    if (list[i].ErrorCode && list[i].ErrorCode != '0') { msg(list[i].ErrorDescription); return true; }
  return list.length == 0;
}
function DynamicBillerList(json, serviceId) { ready = true; }
var FIELDS = ['TransactionID', 'TransactionDateTime', 'ServiceName', 'ServiceProviderName', 'Mobile', 'TransAmount', 'Status'];
function row(t) {
  var h = '<tr data-sid="' + esc(t.ServiceID) + '">';
  for (var i = 0; i < FIELDS.length; i++) h += '<td>' + esc(t[FIELDS[i]]) + '</td>';
  return h + '<td><button type="button" onclick="receipt(this)">Receipt</button>'
    + '<button type="button" onclick="complaint(this)">Complaint</button></td></tr>';
}
function tranDetails(json) {
  var l = L(json), h = '';
  for (var i = 0; i < l.length; i++) h += row(l[i]);
  $('rows').innerHTML = h;
  msg(l.length ? '' : 'No transactions found.');
}
function cells(b) {
  var tr = b.parentNode.parentNode, t = { ServiceID: tr.getAttribute('data-sid') };
  for (var i = 0; i < FIELDS.length; i++) t[FIELDS[i]] = tr.cells[i].textContent;
  return t;
}
function search() { send('SUVTRANDET', $('svc').value, $('mob').value || '0', $('tid').value); }
function statement() {
  var d = /^\d\d\/\d\d\/\d{4}$/;
  if (!d.test($('from').value) || !d.test($('to').value)) { msg('Please enter the dates as dd/mm/yyyy.'); return; }
  if ($('email').value.indexOf('@') < 0) { msg('Please enter a valid email id.'); return; }
  send('SUVTRANEMAIL', $('from').value, $('to').value, $('email').value, $('svc').value);
}
function emailSuccess(code, desc) { msg(desc); }
function receipt(b) { send('SUVTRANRECIEPT', cells(b).TransactionID); }
function emailreciept(code, desc) { msg(desc); }
function complaint(b) {
  var t = cells(b);
  /* the handler reads six values, each ended by the separator */
  send('SUVTRANCOMP', t.ServiceID, t.TransAmount, t.Mobile, t.ServiceProviderName, t.TransactionDateTime, t.TransactionID, '');
}
function showComplaintResponse(code, desc, complaintId) {
  if (arguments.length < 2) return;
  if (code == '0') show('Complaint registered. Complaint id: ' + esc(complaintId));
  else msg(desc);
}
]]></script>
</head>
<body>
<h3>Transactions</h3>
<div id="msg"></div>
<p>Retailer: <xsl:value-of select="/*/*[local-name()='retId']"/></p>
<label>Service <select id="svc">
<option value="0">All</option><option value="100">Mobile</option><option value="101">DTH</option>
<option value="102">Cash collection</option><option value="103">Electricity</option><option value="104">Insurance</option>
<option value="105">Gas</option><option value="106">Telephone</option><option value="120">Money transfer</option>
</select></label>
<label>Mobile number <input id="mob" type="tel" maxlength="10"/></label>
<label>Transaction id <input id="tid" type="text"/></label>
<button type="button" onclick="search()">Search</button>
<label>From (dd/mm/yyyy) <input id="from" type="text"/></label>
<label>To (dd/mm/yyyy) <input id="to" type="text"/></label>
<label>Email id <input id="email" type="email"/></label>
<button type="button" onclick="statement()">Email statement</button>
<table>
<thead><tr><th>Id</th><th>Date</th><th>Service</th><th>Provider</th><th>Mobile</th><th>Amount</th><th>Status</th><th></th></tr></thead>
<tbody id="rows">
<xsl:for-each select="/*/*[local-name()='listTransactionDetails']">
<tr data-sid="{*[local-name()='ServiceID']}">
<td><xsl:value-of select="*[local-name()='TransactionID']"/></td>
<td><xsl:value-of select="*[local-name()='TransactionDateTime']"/></td>
<td><xsl:value-of select="*[local-name()='ServiceName']"/></td>
<td><xsl:value-of select="*[local-name()='ServiceProviderName']"/></td>
<td><xsl:value-of select="*[local-name()='Mobile']"/></td>
<td><xsl:value-of select="*[local-name()='TransAmount']"/></td>
<td><xsl:value-of select="*[local-name()='Status']"/></td>
<td><button type="button" onclick="receipt(this)">Receipt</button><button type="button" onclick="complaint(this)">Complaint</button></td>
</tr>
</xsl:for-each>
</tbody>
</table>
<xsl:if test="not(/*/*[local-name()='listTransactionDetails'])"><p>No transactions available.</p></xsl:if>
<div id="popup"><div id="box"></div><button type="button" onclick="closePopup()">OK</button></div>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
