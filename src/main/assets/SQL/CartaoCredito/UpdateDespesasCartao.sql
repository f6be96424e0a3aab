UPDATE gasto
   SET data = min(date(data, 'start of month', '+' || (CAST(strftime('%d', :data_venc) AS INTEGER) - 1) || ' days'),
                  date(data, 'start of month', '+1 month', '-1 day')) || substr(data, 11) /*{conta}*/
 WHERE id_cartao_credito = :idcartao AND ifnull(recorrencia, 'N') != 'F' AND ifnull(status, 'pd') = 'pd'
   AND date(data, 'start of month') >= date(:data_ref, 'start of month')
